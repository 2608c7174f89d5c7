/*
 * Shows a Swing dialog where the user adds named custom transactions to a table, then ends,
 * renames or removes the selected one, and mirrors each change into Utils.customTrxList.
 * actionPerformed routes the four buttons to the event methods, and every action except Add needs
 * a selected row. The methods that touch the list use the table row number as the list index, so
 * rows and list entries must stay in the same order and count. Renaming goes through a one-shot
 * static flag that the model's isCellEditable consumes, and CustomCellEditor checks the new name
 * before it is committed. updateEndTnx stamps an end time on rows still marked STARTED.
 */
package com.ixrorio.chromium.tabbedFactory;

import com.cavisson.ixrorio.gui.java.client.common.ScriptConfig;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;
import com.ixrorio.browser.CustomTransaction;
import com.ixrorio.browser.Utils;
import com.ixrorio.resources.ResourceLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import pac1.Bean.NSColor;

public class CustomTrxUi implements ActionListener
{
	private JPanel mainPanel;
	private JTable table;
	private JTextField startTransactionTextField;
	private JButton addTrxButton;
	/**
	 * Rebuilt by showCustomUi whenever the previous dialog is null or hidden.
	 */
	public JDialog trxDialog;
	private JButton endTrxButton;
	private JButton renameTrxButton;
	private JButton removeTrxButton;
	/**
	 * Static and replaced by each new CustomTrxUi, so CustomTrxUi.model holds the rows of the most
	 * recently constructed instance; eventAddTxn stores serial, name and status as strings.
	 */
	public static DefaultTableModel model;

	/**
	 * Created once and reused when the dialog is reopened, so the user's choice survives; when
	 * ticked, new rows start as AUTO END instead of STARTED.
	 */
	private JCheckBox enableAutoEndTrx;

	/**
	 * Indexes into the model's columns; they must match the header order given in the constructor.
	 */
	private final int SERIAL_COL = 0;
	private final int TXN_COL = 1;
	private final int STATUS_COL = 2;

	//set when Rename Transaction starts editing a cell
	private static boolean isFromRename = false;

	/**
	 * One-shot permission to edit the Transaction column: eventRenameTxn sets it, and the model's
	 * isCellEditable clears it on the query that returns true, so a double-click or typing cannot
	 * start an edit by itself.
	 */
	private static boolean isCellEditable = false;

	/**
	 * Both AUTO_ENDED and ENDED keep the End button disabled for a row.
	 */
	private final String STARTED = "STARTED";
	private final String ENDED = "ENDED";
	private final String AUTO_ENDED = "AUTO END";

	public CustomTrxUi()
	{
		// The model starts empty; the subclass makes every cell read-only except the Transaction
		// cell during a rename.
		model = new DefaultTableModel(new Object[][] {},
									new String[] {	"SNo.",
													"Transaction",
													"Status", 	}){
			public boolean isCellEditable(int row, int column){
				// Resetting the flag before returning true allows only the one edit started by
				// eventRenameTxn.
				if (column == TXN_COL && isCellEditable){//disables cell editing.
					isCellEditable = false;
					return true;
				}
					
		        return false;         
		  	}
		}; 
	}
	
	public void showCustomUi()
	{
		// Only one dialog at a time: if it is already showing, it is brought forward instead of
		// building another.
		if(this.trxDialog != null && this.trxDialog.isVisible())
		{
			this.trxDialog.requestFocus();
			return;
		}
		// A fresh dialog and fresh panels are built below, while the table, its model and the
		// checkbox are kept from earlier openings.
		this.trxDialog = new JDialog();
		this.trxDialog.setTitle("Transaction");
		this.trxDialog.setIconImage(ResourceLoader.loadIcon("tx_name.png").getImage());
		// Sizes the dialog to 412 by 353 and centres it on the screen.
		calculateLocation(trxDialog, 412, 353);
		this.mainPanel = new JPanel();
		this.mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		trxDialog.setContentPane(this.mainPanel);
		// The row weights let only row 1, which holds the table, take extra height.
		this.mainPanel.setLayout(createGridLayout(new int[]{0, 0, 0, 0}, new int[]{0, 0, 0},
											   new double[]{1.0, 1.0, 0.0, Double.MIN_VALUE},
											   new double[]{0.0, 1.0, Double.MIN_VALUE}));
		
		JPanel topPanel = new JPanel();
		this.mainPanel.add(topPanel,	createConstraints(2, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.NORTH, new Insets(0, 0, 5, 5)));
		topPanel.setLayout(createGridLayout(new int[]{0, 0, 0}, new int[]{0, 0},
										new double[]{0.0, 1.0, Double.MIN_VALUE},
										new double[]{0.0, Double.MIN_VALUE}));

		JLabel addTransaction = new JLabel("Add Transaction");
		topPanel.add(addTransaction, createConstraints(null, null, 0, 0, GridBagConstraints.WEST, new Insets(0, 0, 0, 5)));
		
		this.startTransactionTextField = new JTextField();
		// The negative left inset pulls the text field 15 pixels toward the label.
		topPanel.add(this.startTransactionTextField, createConstraints(null, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST, new Insets(0, -15, 0, 5)));
		
		this.addTrxButton = new JButton("ADD");
		this.addTrxButton.setActionCommand("Add Transaction");
		this.addTrxButton.addActionListener(this);
		topPanel.add(this.addTrxButton,createConstraints(null, null, 2, 0, GridBagConstraints.WEST, new Insets(5, 5, 5, 0)));

		if(enableAutoEndTrx == null)
		{
			enableAutoEndTrx = new JCheckBox("Enable Auto End Transaction");
			enableAutoEndTrx.setSelected(true);
			enableAutoEndTrx.setActionCommand(AUTO_ENDED);
		}
		// Sits under the label in row 1 of the top panel, aligned right.
		topPanel.add(enableAutoEndTrx, createConstraints(null, null, 0, 1, GridBagConstraints.EAST, null));
		
		JPanel leftPanel = new JPanel();
		this.mainPanel.add(leftPanel,	createConstraints(2, GridBagConstraints.BOTH, 0, 1, null, new Insets(0, 0, 0, 5)));
		leftPanel.setLayout(createGridLayout(new int[]{0, 0},
										 new int[]{0, 0},
										 new double[]{1.0, Double.MIN_VALUE},
										 new double[]{1.0, Double.MIN_VALUE}));
		
		JScrollPane scrollPane = new JScrollPane();
		leftPanel.add(scrollPane, createConstraints(null, GridBagConstraints.BOTH, 0, 0, null, null));
		
		JPanel rightPanel = new JPanel();
		this.mainPanel.add(rightPanel,	createConstraints(2, GridBagConstraints.BOTH, 0, 2, null, new Insets(0, 0, 0, 5)));

		//Add new JButton here with Actin Command and accordingly Add method
		 this.endTrxButton = new JButton("End");
		 this.endTrxButton.setActionCommand("End Transaction");
		 // End, Remove and Rename start disabled until the selection listener enables them for a
		 // chosen row.
		 this.endTrxButton.setEnabled(false);
		 this.endTrxButton.addActionListener(this);
		 
		 this.removeTrxButton = new JButton("Remove");
		 this.removeTrxButton.setActionCommand("Remove Transaction");
		 this.removeTrxButton.setEnabled(false);
		 this.removeTrxButton.addActionListener(this);
		 
		 this.renameTrxButton = new JButton("Rename");
		 this.renameTrxButton.setActionCommand("Rename Transaction");
		 this.renameTrxButton.setEnabled(false);
		 this.renameTrxButton.addActionListener(this);

		 rightPanel.add(this.endTrxButton, createConstraints(null, GridBagConstraints.BOTH, 0, 1, null, null));
		 rightPanel.add(this.renameTrxButton, createConstraints(null, GridBagConstraints.BOTH, 1, 1, null, null));
		 rightPanel.add(this.removeTrxButton, createConstraints(null, GridBagConstraints.BOTH, 2, 1, null, null));
		 
		//provide model to JTable here:
		if(table == null)
			table = setTableProps();
		addListenersToTable();
		// The reused table goes into the new scroll pane, so rows added before the dialog was
		// closed reappear.
		scrollPane.setViewportView(this.table);
		
		this.trxDialog.setVisible(true);
	}
	
	private JTable setTableProps()
	{
		// The subclass shows the cell text as a tooltip and, through removeEditor, unlocks the Add
		// field when an edit ends.
		this.table = new JTable(model)
		{
			@Override
			public String getToolTipText(MouseEvent e)
			{
				Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
		          int colIndex = columnAtPoint(p);

		          // Returns the value under the mouse, so long transaction names can be read in
		          // full.
		          return getValueAt(rowIndex, colIndex).toString();
			}

			@Override
			public void removeEditor()
			{
				// Escape, or any other end of an edit, unlocks the Add text field again.
				super.removeEditor();
				startTransactionTextField.setEditable(true);
			}
		};

		
		// Gives the columns 10, 70 and 20 parts of 480 pixels: 48, 336 and 96.
		setJTableColumnsWidth(this.table, 480, 10, 70, 20);
		
		this.table.setBackground(NSColor.leftPanelcolor());
		this.table.setBorder(BorderFactory.createLineBorder(Color.black));
		this.table.setFont(NSColor.mediumPlainFont());
		this.table.setGridColor(NSColor.rightPanelcolor());
		this.table.setSelectionForeground(NSColor.tableRowSelectionForeGroundColor());
		this.table.setSelectionBackground(NSColor.tableRowSelectionBackGroundColor());
		// Single selection leaves one selected row, which each action uses as its target index.
		this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		//setting up header:
		DefaultTableCellRenderer rendHeader = new DefaultTableCellRenderer();
		rendHeader.setBackground(NSColor.tableHeaderColor());
		rendHeader.setForeground(NSColor.tableHeaderFgColor());
		rendHeader.setFont(NSColor.mediumFont());
		this.table.getTableHeader().setDefaultRenderer(rendHeader);
		this.table.getTableHeader().setReorderingAllowed(false);
		// The cast holds because the renderer set just above is a DefaultTableCellRenderer, which
		// is a JLabel; centring then applies to every header cell.
		final JLabel renderer = (JLabel) this.table.getTableHeader().getDefaultRenderer();
		renderer.setHorizontalAlignment(JLabel.CENTER);
		// One renderer instance serves all three columns for the alternating row colours and the
		// rename highlight.
		final ColorRenderer cellRend = new ColorRenderer();
		this.table.getColumnModel().getColumn(TXN_COL).setCellRenderer(cellRend);
		this.table.getColumnModel().getColumn(SERIAL_COL).setCellRenderer(cellRend);
		this.table.getColumnModel().getColumn(STATUS_COL).setCellRenderer(cellRend);
		CustomCellEditor custCE = new CustomCellEditor();
		// Registered for Object.class so it covers the Transaction column, whose name checks run
		// in stopCellEditing.
		this.table.setDefaultEditor(Object.class, custCE);
		return this.table;
	}

	/**
	 * Splits tablePreferredWidth among the columns in proportion to the given values, which need
	 * not sum to 100: the values are summed first, then each column gets its share truncated to an
	 * int. There must be at least as many values as columns, or the array lookup throws.
	 */
	public static void setJTableColumnsWidth(JTable table, int tablePreferredWidth,
			double... percentages) 
	{
		double total = 0;
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			total += percentages[i];
		}

		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth((int) (tablePreferredWidth
					* (percentages[i] / total )));
		}
	}
	
	void addListenersToTable()
	{
		this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
	        	// -1 means no row is selected, for example after the selected row is removed; the
	        	// buttons are then left as they were.
	        	final int SELECTED_ROW_INDEX = table.getSelectedRow();
	        	if(SELECTED_ROW_INDEX != -1)//Checking for change value event due to select operation FOR END TRX:
	        	{
					renameTrxButton.setEnabled(true);
					removeTrxButton.setEnabled(true);

					// A row already ended, by hand or automatically, cannot be ended again.
					String statusValue = table.getValueAt(SELECTED_ROW_INDEX, STATUS_COL).toString();
					if(statusValue.equals(AUTO_ENDED) || statusValue.equals(ENDED))
						endTrxButton.setEnabled(false);
					else
						endTrxButton.setEnabled(true);
	        	}
			}
		});
	}

	/**
	 * Each null argument leaves the GridBagConstraints default in place, such as gridwidth 1, fill
	 * NONE, anchor CENTER and zero insets, so callers pass only what differs.
	 */
	GridBagConstraints createConstraints(Integer gridwidth, Integer fill, Integer gridx, Integer gridy, Integer anchor, Insets inset)
	{
		 GridBagConstraints constraint = new GridBagConstraints(); 
		 if(inset != null)
			 constraint.insets = inset;
		 if(gridwidth != null)
			 constraint.gridwidth = gridwidth;
		 if(fill != null)
			 constraint.fill = fill;
		 if(gridx != null)
			 constraint.gridx = gridx;
		 if(gridy != null)
			 constraint.gridy  = gridy;
		 if(anchor != null)
			 constraint.anchor = anchor;

		 return constraint;
		}

	/**
	 * Null arrays leave GridBagLayout's own defaults in place.
	 */
	GridBagLayout createGridLayout(int[] columnWidths, int[] rowHeights,
            double[] columnWeights, double[] rowWeights)
	{
			GridBagLayout layout = new GridBagLayout();
			if(columnWidths != null)
				layout.columnWidths = columnWidths;
			if(rowHeights != null)
				layout.rowHeights = rowHeights;
			if(columnWeights != null)
				layout.columnWeights = columnWeights;
			if(rowWeights != null)
				layout.rowWeights = rowWeights;

			return layout;
	}

	/**
	 * Paints unselected rows in colours that alternate by row parity, selected rows in the table's
	 * selection colour, and the Transaction cell being renamed in white.
	 */
	class ColorRenderer extends DefaultTableCellRenderer {

        public ColorRenderer() {
        	setHorizontalAlignment(JLabel.LEFT);
        }
        
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) 
        {
            //Cells are by default rendered as a JLabel.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (isSelected)
            { 
            	setBackground(table.getSelectionBackground());
            	// Only a render that finds both flags set turns the cell white; clearing
            	// isFromRename here makes later renders use the selection colour again.
            	if(isFromRename && column == TXN_COL && CustomTrxUi.isCellEditable)
            	{
            		setBackground(Color.white);
            		isFromRename = false;//starting here with edit and observing selection changed event
            	}
            	  
            }
            else
            	setBackground((row % 2 != 0)?NSColor.ltableOddrowcolor():NSColor.ltableEvenrowcolor());
            
            return this;
        }
    }
	
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		int selectedRow = this.table.getSelectedRow();
		
		if(actionCommand.equals("Add Transaction"))
			eventAddTxn();
		else
		{
			// Every action except Add targets the selected row, so without one only a warning is
			// shown.
			if(selectedRow == -1)
			{
				showMessage("Please select a row", "WARNING", JOptionPane.WARNING_MESSAGE, null);
			}
			else
			{
				if(actionCommand.equals("End Transaction"))
					eventEndTxn(selectedRow);
				else if(actionCommand.equals("Rename Transaction"))
					eventRenameTxn(selectedRow);
				else if(actionCommand.equals("Remove Transaction"))
					eventRemoveTxn(selectedRow);
			}
		}
	}



	/**
	 * Checks the typed name, appends a row numbered after the last one, hands the name to Utils
	 * and clears the field for the next name.
	 */
	private void eventAddTxn()
	{
		String txName = this.startTransactionTextField.getText();
		//Check for valid name and duplicate txn:
		if(!checkValidName(txName))//not valid name show alert;
		{
			// After a rejected name the field is cleared and refocused so the user starts over.
			showMessage("Please enter valid Transaction name.\r\n" + 
					"Transaction name is of maximum 1024 characters.\r\n" +
					"First character must be Alpha.\r\n" +
					"Other characters are Alpha, Numeric or Underscore", "ERROR", JOptionPane.ERROR_MESSAGE, this.startTransactionTextField);
			this.startTransactionTextField.setText("");
			return;
		}
		if(checkDuplicateName(txName))//Duplicate name, show warning;
		{
			showMessage("Same transaction already exist !", "DUPLICATE", JOptionPane.WARNING_MESSAGE,this.startTransactionTextField);
			this.startTransactionTextField.setText("");
			return;
		}
		
		// Serial numbers are 1-based and have no gaps: with three rows the new one gets 4, and
		// eventRemoveTxn renumbers to keep this true.
		int serialNum = model.getRowCount() + 1;
		
		// A ticked checkbox marks the row ended at once, so the End button stays disabled for it.
		String status = (this.enableAutoEndTrx.isSelected() == true)?AUTO_ENDED:STARTED;
		
		String[] rowVal = {serialNum + "", txName, status};
		model.addRow(rowVal);
		
		// Passes the name with the current time to Utils. End, rename, remove and updateEndTnx
		// look up Utils.customTrxList by table row index, so they rely on its entries lining up
		// with the rows in order.
		Utils.setCustomTransactionName(System.currentTimeMillis(), txName, 0L);
		
		this.startTransactionTextField.setText("");
	}
	
	/**
	 * Starts an in-place edit of the selected row's name; CustomCellEditor.stopCellEditing checks
	 * and stores the new name.
	 */
	private void eventRenameTxn(int selectedRow)
	{
		this.isFromRename = true;
		// Must be set before editCellAt, which asks the model whether the cell is editable and so
		// consumes this flag.
		isCellEditable = true;
		if (this.table.editCellAt(selectedRow, TXN_COL))
        {
            // The Add field is locked while the rename is open, so no row can be added during the
            // edit; stopCellEditing or removeEditor unlocks it.
            this.startTransactionTextField.setEditable(false);
            final JTextField textField = (JTextField)this.table.getEditorComponent();
            textField.requestFocus();
            // Selecting all text lets typing replace the old name outright.
            textField.selectAll();
        }
	}

	/**
	 * Removes the selected row from Utils.customTrxList and from the model at the same index, then
	 * renumbers the rows that followed it.
	 */
	private void eventRemoveTxn(int selectedRow)
	{
		// The removed row's serial becomes the first number for the rows after it. Example:
		// serials 1, 2, 3, 4 with row index 1 removed leave 1, 3, 4, which the loop rewrites to 1,
		// 2, 3.
		int serialNum = Integer.parseInt(this.table.getValueAt(selectedRow, SERIAL_COL).toString());
		Utils.customTrxList.remove(selectedRow);
		
		model.removeRow(selectedRow);//same as custom transaction
		
		int row = selectedRow;
		while(row < model.getRowCount())
		{
			model.setValueAt(serialNum + "", row, SERIAL_COL);
			row++;
			serialNum++;
		}
	}

	/**
	 * Marks the row ENDED and records the end time from Utils.getRelativeTimeFromStart on the list
	 * entry with the same index.
	 */
	private void eventEndTxn(int selectedRow)
	{
		model.setValueAt(ENDED, selectedRow, STATUS_COL);
		
		this.endTrxButton.setEnabled(false);//disables end button on which is pressed :)
		
		Utils.customTrxList.get(selectedRow).setEndTime(Utils.getRelativeTimeFromStart(System.currentTimeMillis()));
	}

	/**
	 * Writes each transaction's name, start time and end time into one debug log line, with
	 * entries separated by " :::: ".
	 */
	public void showAddedTRX(){
		Utils.scriptLog.debugLog("CustomTrxUi", "showAddedTRX", "", "","method called.");
		StringBuffer sb = new StringBuffer();
		CustomTransaction customTransaction;
		for(int i=0;i<Utils.customTrxList.size();i++){
			customTransaction = Utils.customTrxList.get(i);
			sb.append("Transaction : "+customTransaction.getTransactionName()+
							" StartTime : "+customTransaction.getStartTime()+
							" EndTime : "+customTransaction.getEndTime() +" :::: ");
		}
		Utils.scriptLog.debugLog("CustomTrxUi", "showAddedTRX", "", "",  sb.toString());
		
	}
	
	/**
	 * Accepts 1 to 1024 characters: a leading ASCII letter, then up to 1023 letters, digits or
	 * underscores. For example "a_1" passes, while "1a" and "a-b" fail.
	 */
	private boolean checkValidName(String name)
	{
		String regex = "^[a-zA-Z][a-zA-Z0-9_]{0,1023}$";
	    Pattern pattern = Pattern.compile(regex);
	    Matcher matcher = pattern.matcher(name);
	    if(!matcher.matches())
	    	return false;
	    return true;
	}
	
	/**
	 * Checks the name against every row.
	 */
	private boolean checkDuplicateName(String name)
	{
		return checkDuplicateName(name, -1);
	}
	
	/**
	 * rowToexclude skips one row, so renaming a row to its own current name is not flagged; -1
	 * matches no row and so excludes nothing.
	 */
	private boolean checkDuplicateName(String name, int rowToexclude)
	{
		Vector data = model.getDataVector();
		for(int i=0;i<data.size();i++)
		{
			
			// Compares the Transaction column (TXN_COL) with equals, so the check is
			// case-sensitive.
			if(i != rowToexclude && ((Vector)data.get(i)).get(TXN_COL).equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Shows a modal message owned by the frame from Utils.getDialogFrame and titled with that
	 * frame's title, then moves focus to componentToFocus if one is given.
	 */
	private void showMessage(String str, String title, final int TYPE, Component componentToFocus)
	{
		JOptionPane.showMessageDialog(Utils.getDialogFrame(), str, Utils.getDialogFrame().getTitle(), TYPE);
		if(componentToFocus != null)
			componentToFocus.requestFocus();
	}
	
	/**
	 * Caps the width at the screen width but not the height, then centres the dialog. Example: 412
	 * by 353 on a 1920 by 1080 screen is placed at 754, 363.
	 */
	private void calculateLocation(JDialog dialogFrame,int windowWidth, final int windowHeight)
	{
		 Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		 if(windowWidth > screenSize.width)
			 windowWidth = screenSize.width;
		 dialogFrame.setSize(new Dimension(windowWidth,windowHeight));
		 final int x = (screenSize.width - windowWidth) / 2;
		 final int y = (screenSize.height - windowHeight) / 2;
		 dialogFrame.setLocation(x, y);
	}
	
	/**
	 * Text-field editor whose stopCellEditing keeps the edit open until the name is valid and
	 * unique, and whose component gets a blue border while editing.
	 */
	class CustomCellEditor extends DefaultCellEditor
	{
   	 CustomCellEditor()
        {
            super(new JTextField());
        }
        
        public boolean stopCellEditing()
        {
        	try{
	        	String name = (String)getCellEditorValue();
	        	// Returning false from stopCellEditing keeps the editor open, so the user corrects
	        	// the text in place.
	        	if(!checkValidName(name))//not valid name show alert;
	    		{
	        		showMessage("Please enter valid Transaction name.\r\n" + 
        					"Transaction name is of maximum 1024 characters.\r\n" +
        					"First character must be Alpha.\r\n" +
        					"Other characters are Alpha, Numeric or Underscore", "ERROR", JOptionPane.ERROR_MESSAGE, getComponent());
        			JTextField txtBox = (JTextField)super.getComponent();
        			txtBox.requestFocus();
        			txtBox.selectAll();
        			return false;
	    		}
	        	else if(checkDuplicateName(name,table.getSelectedRow()))//Duplicate name, show warning
	    		{
	        		showMessage("Same transaction already exist !", "DUPLICATE", JOptionPane.WARNING_MESSAGE, getComponent());
	        		JTextField txtBox = (JTextField)super.getComponent();
        			txtBox.requestFocus();
        			txtBox.selectAll();
        			return false;
	    		}
	        	else//valid Name
	        	{
	        		// Updates the list entry at the row's index; the model cell itself is written
	        		// by super.stopCellEditing below.
	        		int selectedRow = table.getSelectedRow();
	        		if(selectedRow != -1)
	        			Utils.customTrxList.get(selectedRow).setTransactionName(name);
	        	}
        	}catch(Exception ex)
        	{
        		// Any exception keeps the edit open and leaves the new name uncommitted.
        		return false;
        	}
        	// The Add text field, locked by eventRenameTxn, is unlocked when an edit ends
        	// successfully, and by the table's removeEditor when it is cancelled.
        	startTransactionTextField.setEditable(true);
			// Commits the text to the model and removes the editor.
			return super.stopCellEditing();
        }
        
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column)
        {
        	
            Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            ((JComponent)comp).setBorder(new LineBorder(Color.blue));
            return comp;
        }
    }
	
	/*
	** Sets the end time for the txns that are still in STARTED state.
	*/
	public void updateEndTnx(){
		// Logging before and after lets the stamped end times be compared in the debug log.
		showAddedTRX();
		Vector data = model.getDataVector();
		for(int i=0;i<data.size();i++){
			// Row i is paired with list entry i, so the list needs at least as many entries as the
			// model has rows.
			CustomTransaction ct = Utils.customTrxList.get(i);			
			// Only STARTED rows get an end time here; ENDED rows got theirs in eventEndTxn, and
			// AUTO END rows are left unchanged.
			if(((Vector)data.get(i)).get(STATUS_COL).equals(STARTED)){
				ct.setEndTime(Utils.getRelativeTimeFromStart(System.currentTimeMillis()));
			}
		}
		showAddedTRX();
	}
	
	/**
	 * Runs the dialog on its own: sets the system look and feel, then sets up the Utils log and
	 * transaction list that the dialog's methods read.
	 */
	public static void main(String[] args) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, UnsupportedLookAndFeelException
	{
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		Utils.scriptLog = new ScriptLog("ScriptRecorder_debug.log", "ScriptRecorder_error.log", new ScriptConfig());
		Utils.customTrxList = new ArrayList<CustomTransaction>();
		new CustomTrxUi().showCustomUi();
	}
}
