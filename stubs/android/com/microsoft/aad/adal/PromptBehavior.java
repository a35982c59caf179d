// Stand-in for the ADAL prompt behavior.
package com.microsoft.aad.adal;

public enum PromptBehavior {
    Auto
}
