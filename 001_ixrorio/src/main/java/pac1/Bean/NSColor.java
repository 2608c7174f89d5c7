/*
 * Fixed look-and-feel values: colour methods return either a shared Color constant or a new Color
 * with fixed RGB parts, and the two font methods return a new 12-point Dialog font, bold or plain,
 * on each call.
 */
package pac1.Bean;

import java.awt.Color;
import java.awt.Font;

/**
 * Theme colours and fonts of the recorder's tables.
 */
public class NSColor
{
	public static Color leftPanelcolor()
	{
		return Color.WHITE;
	}

	public static Color rightPanelcolor()
	{
		return new Color(210, 214, 220);
	}

	public static Color tableRowSelectionForeGroundColor()
	{
		return Color.BLACK;
	}

	public static Color tableRowSelectionBackGroundColor()
	{
		return new Color(184, 207, 229);
	}

	public static Color tableHeaderColor()
	{
		return new Color(60, 90, 130);
	}

	public static Color tableHeaderFgColor()
	{
		return Color.WHITE;
	}

	/**
	 * Even rows are white and odd rows light grey-blue, giving striped tables.
	 */
	public static Color ltableEvenrowcolor()
	{
		return Color.WHITE;
	}

	public static Color ltableOddrowcolor()
	{
		return new Color(240, 243, 247);
	}

	public static Font mediumFont()
	{
		return new Font("Dialog", Font.BOLD, 12);
	}

	public static Font mediumPlainFont()
	{
		return new Font("Dialog", Font.PLAIN, 12);
	}
}
