/*
 * Contract between the completion popup and its data source: it supplies results to list, then
 * receives the results the user picked.
 */
package com.novell.xforms.ui.xmltree;

import java.util.List;

import javax.swing.Icon;

public interface CompletionQuery {

    public List getComplectionResults();

    public void updateResult(CompletionResult[] result);

    public static interface CompletionResult {
        public String getTitle();
        
        public Icon getIcon();
    }

}
