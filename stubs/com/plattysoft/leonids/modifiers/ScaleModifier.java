// Stand-in for the Leonids particle library's scaling, which no registry here serves; it does nothing.
package com.plattysoft.leonids.modifiers;

public class ScaleModifier {
	public ScaleModifier(float initialValue, float finalValue, long startMillis, long endMillis) {
	}
}
