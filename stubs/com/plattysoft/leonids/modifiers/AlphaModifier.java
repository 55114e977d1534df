// Stand-in for the Leonids particle library's fade, which no registry here serves; it does nothing.
package com.plattysoft.leonids.modifiers;

public class AlphaModifier {
	public AlphaModifier(int initialValue, int finalValue, long startMillis, long endMillis) {
	}
}
