// Stand-in for permiso's PermisoActivity on androidx; permission results go on through AppCompatActivity.
package com.greysonparrelli.permiso;

import androidx.appcompat.app.AppCompatActivity;

public class PermisoActivity extends AppCompatActivity {
}
