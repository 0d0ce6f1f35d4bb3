package com.ibm.collaboration.realtime.ui.util;

import com.ibm.trl.acf.api.ActiveContentException;
import com.ibm.trl.acf.api.html.AbstractFilter;
import com.ibm.trl.acf.api.html.Filter;
import com.ibm.trl.acf.api.html.FilterRule;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

/**
 * Filter out comments in all styles
 */
public class CommentFilter extends Filter
{
	private Logger logger = Logger.getLogger(CommentFilter.class.getName());
	
	public CommentFilter(){}
	
	/**
	 * Does nothing but log the comment, and it does not pass the comment to the parent filter.
	 * That is how comments are removed from the output. The log prints the comment alone.
	 */
	@Override
	public void comment2(char[] ch, int start, int length) throws SAXException {
		if (logger.isLoggable(Level.INFO)) {
			logger.info("Remove comments: "+new String(ch, start, length));
		}
	}
	
	/**
	 * @param parent
	 * @param rule
	 * @param decode
	 * @param baseURL
	 * @throws ActiveContentException 
	 */
	public CommentFilter(AbstractFilter parent, FilterRule rule,
			Boolean decode, String baseURL) throws ActiveContentException
	{
		super(parent, rule, decode, baseURL);
	}
}
