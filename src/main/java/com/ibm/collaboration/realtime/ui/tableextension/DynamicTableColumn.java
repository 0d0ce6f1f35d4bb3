/*
 * Holds the settings for one extra table column that an extension contributes: its id, label,
 * image, tooltip, position, SWT alignment and width. All of them are public fields that callers
 * read and write directly.
 */
package com.ibm.collaboration.realtime.ui.tableextension;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public class DynamicTableColumn {
     public Image		image;
     public int		index;
     public String	id;
     public int		alignment	= SWT.LEFT;
     public int		width;
     public String	label;
     public String  tooltip;
     
     public DynamicTableColumn(){
    	 
     }
     
     public DynamicTableColumn(String id, String label, int index, int alignment, int width) {
    	 super();
    	 this.id = id;
    	 
          this.label = label;
          this.index = index;
          this.alignment = alignment;
          this.width = width;
     }

 }
