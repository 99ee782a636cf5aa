/*
 * Sets fixed defaults for text color, font, alignment, border and left padding directly on the
 * fields inherited from Attributes.
 */
package unnamed;

import com.weltalin.mitr.common.style.AttrCommon;
import com.weltalin.mitr.j2me.ui.Attributes;

public final class RequestDefaults extends Attributes {
	public RequestDefaults() {
		int invisible = 0x00000000;
		horizontalAlign = 0;
		textColor = 0xdcdcdcdc;
		fontStyle = 1; 
		fontSize = 64;
		borderColor = AttrCommon.MITR_COLOR;
		borderWidth = 1;
		paddingLeft = 20;
	}
}
