package com.mividor.ipd.promix.utility;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The table that shows the editor's properties.
 */
public class JPromixTable extends JTable {

	public JPromixTable( TableModel model ) {
		super( model );
	}
}
