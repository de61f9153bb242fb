/*
 * Turns plain text into HTML and passes it to the parent's loadContent. Each run that starts at
 * '@' and ends at the next space becomes an anchor, and every other character is HTML-escaped one
 * at a time. Line breaks then become <br /> tags. content must not be null, since its length is
 * read at once.
 */
package com.renvivex.widget.attextview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

public class AtTextView extends TextViewForFullHtml {
	public AtTextView(Context context) {
		super(context);
	}

	public AtTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 把@文本转换成链接，并把换行转换成&lt;br /&gt;，再交给父类加载。
	 */
	@Override
	public void loadContent(String content) {
		
		StringBuilder html = new StringBuilder();
		
		final int STATE_TEXT = 0;
		final int STATE_AT = 1;
		
		int state = STATE_TEXT;
		StringBuilder sb = new StringBuilder();
		StringBuilder sbuid = new StringBuilder();
		for(int i = 0 ;i < content.length() ;i++){
			if(state == STATE_TEXT){
				// The '@' goes only into the link text (sb), not into the href (sbuid). So "hi
				// @bob x" becomes "hi <a href='bob'>@bob </a>x", with the closing space kept
				// inside the link text.
				if((content.charAt(i)) == '@'){
					sb.append(content.charAt(i));
					state = STATE_AT;
				}else{
					html.append(TextUtils.htmlEncode(String.valueOf(content.charAt(i))));
				}
			}else if(state == STATE_AT){
				if((content.charAt(i)) == ' '){
					sb.append(content.charAt(i));
					html.append("<a href='");
					html.append(TextUtils.htmlEncode(sbuid.toString()));
					html.append("'>");
					html.append(TextUtils.htmlEncode(sb.toString()));
					html.append("</a>");
					sb = new StringBuilder();
					sbuid = new StringBuilder();
					state = STATE_TEXT;
				}else{
					// A second '@' inside a mention is ordinary text here and does not start a new
					// link.
					sb.append(content.charAt(i));
					sbuid.append(content.charAt(i));
				}
			}
		}
		// Text that ends in the middle of a mention still gets a closed anchor, just with no
		// trailing space.
		if(state == STATE_AT){
			html.append("<a href='");
			html.append(TextUtils.htmlEncode(sbuid.toString()));
			html.append("'>");
			html.append(TextUtils.htmlEncode(sb.toString()));
			html.append("</a>");
		}
		content =  html.toString();
		// CRLF is replaced before a bare LF, so each Windows line break yields one <br /> rather
		// than leaving a stray CR.
		content = content.replace("\r\n", "<br />");
		content = content.replace("\n", "<br />");

		super.loadContent(content);
	}
}
