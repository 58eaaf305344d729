/*
 * Table model for a file listing with four columns: icon, entry, size and date. It reads
 * FileEntry2 rows from a Vector that callers supply through the constructor or setRows. Column
 * titles come later through setColumnName, and the table cannot edit any cell. sortRows splits the
 * rows by entry type, sorts each group with an EntryComparator on sortColumn and ascending, and
 * refills the same Vector.
 */
package com.elrorio.ftpapplet;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class FileTableModel2 extends AbstractTableModel
{
  /**
   * Titles stay null until setColumnName sets each index from 0 to 3. getColumnCount is 4
   * regardless.
   */
  private String[] columnNames = new String[4];

  /**
   * Declaring Long and Date for columns 2 and 3 lets JTable choose number and date renderers for
   * them.
   */
  private Class[] columnClasses = {
  	ImageIcon.class,
    String.class, 
    Long.class, 
    Date.class};
  
  private Vector rows;
  private SelectionListener eventHandler;
  protected boolean ascending = true;
  protected int sortType = 1;
  protected int sortColumn = 0;

  public SelectionListener getEventHandler()
  {
    return eventHandler;
  }
  /**
   * Only this constructor creates a SelectionListener. Rows stay null here, so getRowCount reports
   * 0 until setRows is called.
   */
  public FileTableModel2()
  {
  	this.eventHandler = new SelectionListener(this);
  }
  
  public FileTableModel2(Vector dataHolder)
  {
    // The model keeps the caller's Vector itself, so removeRow and sortRows change that Vector
    // directly.
    rows = dataHolder;
  }

  public FileEntry2 getRow(int row)
  {
    return (FileEntry2) rows.get(row);
  }

  public int getColumnCount()
  {
    return columnNames.length;
  }



  public int getRowCount()
  {
    return ((rows == null) ? 0 : rows.size());
  }

  public void setValueAt(Object value, int row, int col)
  {
  	boolean c = AppletSession.flowFlag;
    // A bad row index throws from elementAt. Each value must already be of its column's class, or
    // the cast throws ClassCastException.
    FileEntry2 element = (FileEntry2) rows.elementAt(row);
    if(!c)
		{
			switch (col)
			{
				case 0:
					element.setIcon((ImageIcon)value);
					break;
				case 1:
    			element.setName(value.toString());
    			break;
			case 2:
				element.setSize((Long) value);
				break;
			case 3:
				
				element.setDate((Date) value);
				break;
			}
			if(!c) return;
		}
		element.setName(value.toString());
		element.setSize((Long) value);
		element.setDate((Date) value);
		
  }

  public String getColumnName(int column)
  {
  	
    return columnNames[column];
  }

  public Class getColumnClass(int col)
  {
    return columnClasses[col];
  }

  public Object getValueAt(int row, int col)
  {
    FileEntry2 element = (FileEntry2)rows.elementAt(row);
    switch (col)
    {
      
     
      case 0:
        
            return element.getIcon();
      case 1:
        // Column 1 returns the whole entry rather than a String, so the default renderer shows
        // whatever its toString gives.
        return element;
    
      case 2:
      
            return element.getSize(); 
      case 3:
      	 	return element.getDate();
      
    }
    // Any column outside 0–3 reads as an empty string.
    return "";
  }

  public void setRows(Vector rows)
  {
    this.rows = rows;
    // A structure-change event makes JTable rebuild its columns and reread every row.
    fireTableStructureChanged();
  }

  public boolean isCellEditable(int r, int c)
  {
    return false;
  }

  public void removeRow(int selectedIndex)
  {
    // No table event is fired here, so the view only learns of the removal from whoever calls
    // this.
    rows.removeElementAt(selectedIndex);
  }

  public void setColumnName(String name, int column)
  {
    columnNames[column] = name;
  }

  /**
   * Groups are type 1, 2 and 0. In ascending order they are laid out as type 0, then 2, then 1,
   * and descending reverses that group order. Example: ascending with one entry of each type gives
   * the type 0 entry first and the type 1 entry last.
   */
  protected void sortRows()
  {
		boolean one = AppletSession.flowFlag;
		
		Vector files=rows;
		if(!one) {
			if(rows == null) return;
			files = rowsOfType(1);
		}
    Vector dirs = rowsOfType(2);
   Vector links = rowsOfType(0);

    Comparator c = new EntryComparator(ascending, sortColumn);
    Collections.sort(files, c);
    Collections.sort(dirs, c);
    Collections.sort(links, c);

    // The groups are copied out before this clear, since rows is refilled in place. No table event
    // is fired here.
    rows.removeAllElements();
    boolean ed_link_head =ascending;
    if(!one) {
    	if(ed_link_head){
    		rows.addAll(links);
    		rows.addAll(dirs);
    		rows.addAll(files);
    		if(!one) return;
    	}
    	rows.addAll(files);
    	rows.addAll(dirs);
    	rows.addAll(links);
    }
    
    
   
  }

  /**
   * Returns a new Vector holding the entries whose getType equals type, in their current order.
   */
  private Vector rowsOfType(int type)
  {
  	boolean f = AppletSession.flowFlag;
  	Vector re = new Vector();
  	int l = 0;
    for (; l < rows.size(); l++)
    {
    	if(f) return rows;
      FileEntry2 fe = (FileEntry2) rows.elementAt(l);

      if (fe.getType() == type)
      {
        re.add(fe);
      }
    }
    return re;
  }
}
