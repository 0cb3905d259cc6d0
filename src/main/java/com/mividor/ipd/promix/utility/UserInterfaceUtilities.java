package com.mividor.ipd.promix.utility;

import java.awt.Color;

import javax.swing.JOptionPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Colours, borders and dialogs shared by the client and the properties editor.
 */
public class UserInterfaceUtilities {

	public static final Color MIVIDOR_BLUE = new Color( 0, 61, 130 );

	public static final Border FIVE_PIXEL_BORDER = new EmptyBorder( 5, 5, 5, 5 );

	// Returns the JOptionPane answer: YES_OPTION, NO_OPTION or CLOSED_OPTION
	public static int showYesNoConfirmBox( String text, String title ) {
		return JOptionPane.showConfirmDialog( null, text, title, JOptionPane.YES_NO_OPTION );
	}

	public static void showMessageBox( String text, String title ) {
		JOptionPane.showMessageDialog( null, text, title, JOptionPane.ERROR_MESSAGE );
	}
}
