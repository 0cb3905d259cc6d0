package com.mividor.ipd.promix.ui;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window that shows data downloaded from the ProMix 2KS. It stays hidden until setVisible(true).
 */
@SuppressWarnings("serial")
public class DataDisplay extends JFrame {

	private JTextArea textArea = new JTextArea();

	// The bytes written so far; they appear in the text area each time the stream is flushed
	private ByteArrayOutputStream data = new ByteArrayOutputStream() {
		@Override
		public void flush() {
			textArea.setText( toString() );
			textArea.setCaretPosition( 0 );
		}
	};

	public DataDisplay() {
		textArea.setEditable( false );
		getContentPane().add( new JScrollPane( textArea ) );
		setSize( new Dimension( 600, 400 ) );
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );
	}

	public OutputStream getDataDisplayOutputStream() {
		return data;
	}

	// Empties the display, before a retry
	public void clear() {
		data.reset();
		textArea.setText( "" );
	}
}
