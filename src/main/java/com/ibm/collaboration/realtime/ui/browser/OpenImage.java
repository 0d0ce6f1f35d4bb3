/*
 * Opens a local image from the context menu. An expression set in the constructor enables the
 * action only for image elements whose decoded src does not begin with "http"; the handler passes
 * the decoded src to ExplorerWindow.launchBrowser.
 */
package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;

import java.net.URLDecoder;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.events.Event;
import org.w3c.dom.html.HTMLImageElement;

/**
 * Right click open image listener 
 */
public class OpenImage extends BrowserListener
{

    public OpenImage()
    {
        // The expression is evaluated against the context's default variable, and anything that is
        // not an image element gives FALSE.
        setExpression(new Expression() {
            public EvaluationResult evaluate(IEvaluationContext context) throws CoreException {
                if (context.getDefaultVariable() instanceof HTMLImageElement) {
                    String src = ((HTMLImageElement)context.getDefaultVariable()).getSrc();
                    try {
                        src = URLDecoder.decode(src, "UTF-8");
                    }
                    catch(Throwable e){}                    
                    if (src == null || src.trim().startsWith("http")) {
                        return EvaluationResult.FALSE;
                    }
                    else {
                        return EvaluationResult.TRUE;
                    }
                }
                else {
                    return EvaluationResult.FALSE;
                }
            }            
        });        
    }
    
    @Override
	public void handleEvent(Event event) {

        if (event.getTarget() instanceof HTMLImageElement) {
            String src = ((HTMLImageElement)event.getTarget()).getSrc();
			try {
				src = URLDecoder.decode(src, "UTF-8");
			} catch (Throwable e) {
			}
            // The decoded src is passed as both arguments.
            ExplorerWindow.launchBrowser(src, src);
        }

	}
    
}
