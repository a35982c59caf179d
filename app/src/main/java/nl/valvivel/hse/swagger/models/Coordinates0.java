/*
 * Declares an empty public model class with no fields or methods.
 */
package nl.valvivel.hse.swagger.models;

public class Coordinates0 {
	
}
