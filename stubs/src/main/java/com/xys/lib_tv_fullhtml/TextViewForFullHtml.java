// Stand-in for TextViewForFullHtml (not served): a TextView that shows an HTML fragment (links,
// line breaks, bold/italic/underline, font and span colours and pixel sizes, entities) and tells
// its OnClickListener apart a tap on the text (onClick) from a tap on a link (onHref).
package com.xys.lib_tv_fullhtml;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewForFullHtml extends TextView {

    /**
     * onClick for a tap on the text, onHref with the link's href for a tap on a link.
     */
    public interface OnClickListener {
        void onClick(View v);

        void onHref(View v, String href);
    }

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Za-z][\\w-]*)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private OnClickListener fullHtmlClickListener;
    /**
     * Set when a link handled the tap, so the click that the same tap also raises is not passed on
     * as onClick.
     */
    private boolean hrefHandled;

    public TextViewForFullHtml(Context context) {
        super(context);
    }

    public TextViewForFullHtml(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewForFullHtml(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickListener(OnClickListener listener) {
        fullHtmlClickListener = listener;
        if (listener == null) {
            super.setOnClickListener(null);
            return;
        }
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hrefHandled) {
                    hrefHandled = false;
                    return;
                }
                if (fullHtmlClickListener != null) {
                    fullHtmlClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            hrefHandled = false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Parses the HTML fragment and shows it. Links become clickable spans reporting to onHref.
     */
    public void loadContent(String content) {
        Spanned text = parse(content == null ? "" : content);
        if (text.getSpans(0, text.length(), HrefSpan.class).length > 0) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setText(text);
    }

    private class HrefSpan extends ClickableSpan {
        private final String href;

        HrefSpan(String href) {
            this.href = href;
        }

        @Override
        public void onClick(View widget) {
            hrefHandled = true;
            if (fullHtmlClickListener != null) {
                fullHtmlClickListener.onHref(TextViewForFullHtml.this, href);
            }
        }
    }

    /**
     * An open tag waiting for its end: where its text starts and the spans it puts on that text.
     */
    private static class OpenTag {
        final String name;
        final int start;
        final List<Object> spans = new ArrayList<>();

        OpenTag(String name, int start) {
            this.name = name;
            this.start = start;
        }
    }

    private Spanned parse(String html) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        List<OpenTag> open = new ArrayList<>();
        int i = 0;
        while (i < html.length()) {
            char c = html.charAt(i);
            int end = c == '<' ? html.indexOf('>', i) : -1;
            if (c == '<' && end > i) {
                handleTag(html.substring(i + 1, end).trim(), out, open);
                i = end + 1;
            } else if (c == '&') {
                int semi = html.indexOf(';', i);
                String decoded = semi > i && semi - i <= 10 ? decodeEntity(html.substring(i + 1, semi)) : null;
                if (decoded != null) {
                    out.append(decoded);
                    i = semi + 1;
                } else {
                    out.append('&');
                    i++;
                }
            } else if (Character.isWhitespace(c)) {
                // Runs of white space count as one space, as in HTML.
                if (out.length() > 0 && out.charAt(out.length() - 1) != ' ' && out.charAt(out.length() - 1) != '\n') {
                    out.append(' ');
                }
                i++;
            } else {
                out.append(c);
                i++;
            }
        }
        while (!open.isEmpty()) {
            closeTag(open.remove(open.size() - 1), out);
        }
        return out;
    }

    private void handleTag(String tag, SpannableStringBuilder out, List<OpenTag> open) {
        if (tag.startsWith("!") || tag.startsWith("?")) {
            return;
        }
        boolean closing = tag.startsWith("/");
        if (closing) {
            tag = tag.substring(1).trim();
        }
        boolean selfClosing = tag.endsWith("/");
        if (selfClosing) {
            tag = tag.substring(0, tag.length() - 1).trim();
        }
        int space = 0;
        while (space < tag.length() && !Character.isWhitespace(tag.charAt(space))) {
            space++;
        }
        String name = tag.substring(0, space).toLowerCase(Locale.ROOT);
        Map<String, String> attributes = parseAttributes(tag.substring(space));

        if (name.equals("br")) {
            out.append('\n');
            return;
        }
        boolean block = name.equals("p") || name.equals("div");
        if (closing) {
            for (int k = open.size() - 1; k >= 0; k--) {
                if (open.get(k).name.equals(name)) {
                    // Tags left open inside it end with it.
                    while (open.size() > k) {
                        closeTag(open.remove(open.size() - 1), out);
                    }
                    break;
                }
            }
            if (block) {
                newLine(out);
            }
            return;
        }
        if (block) {
            newLine(out);
        }
        if (selfClosing) {
            return;
        }
        OpenTag openTag = new OpenTag(name, out.length());
        if (name.equals("a")) {
            String href = attributes.get("href");
            if (href != null) {
                openTag.spans.add(new HrefSpan(href));
            }
        } else if (name.equals("b") || name.equals("strong")) {
            openTag.spans.add(new StyleSpan(Typeface.BOLD));
        } else if (name.equals("i") || name.equals("em")) {
            openTag.spans.add(new StyleSpan(Typeface.ITALIC));
        } else if (name.equals("u")) {
            openTag.spans.add(new UnderlineSpan());
        } else if (name.equals("font")) {
            addColor(openTag, attributes.get("color"));
            addSize(openTag, attributes.get("size"));
        }
        String style = attributes.get("style");
        if (style != null) {
            for (String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String property = declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = declaration.substring(colon + 1).trim();
                if (property.equals("color")) {
                    addColor(openTag, value);
                } else if (property.equals("font-size")) {
                    addSize(openTag, value);
                } else if (property.equals("font-weight") && value.equalsIgnoreCase("bold")) {
                    openTag.spans.add(new StyleSpan(Typeface.BOLD));
                }
            }
        }
        open.add(openTag);
    }

    private static void closeTag(OpenTag tag, SpannableStringBuilder out) {
        if (out.length() <= tag.start) {
            return;
        }
        for (Object span : tag.spans) {
            out.setSpan(span, tag.start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void newLine(SpannableStringBuilder out) {
        if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
            out.append('\n');
        }
    }

    private static Map<String, String> parseAttributes(String text) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(text);
        while (matcher.find()) {
            String value = matcher.group(3) != null ? matcher.group(3)
                    : matcher.group(4) != null ? matcher.group(4) : matcher.group(5);
            attributes.put(matcher.group(1).toLowerCase(Locale.ROOT), decodeText(value));
        }
        return attributes;
    }

    /**
     * Accepts colour names, #RRGGBB, #AARRGGBB, and a plain (possibly negative) ARGB integer.
     */
    private static void addColor(OpenTag tag, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        value = value.trim();
        try {
            tag.spans.add(new ForegroundColorSpan(Color.parseColor(value)));
            return;
        } catch (IllegalArgumentException e) {
            // not a colour name or #hex; tried as a number below
        }
        try {
            tag.spans.add(new ForegroundColorSpan((int) Long.parseLong(value)));
        } catch (NumberFormatException e) {
            try {
                String hex = value.startsWith("#") ? value.substring(1) : value;
                int color = (int) Long.parseLong(hex, 16);
                tag.spans.add(new ForegroundColorSpan(hex.length() <= 6 ? 0xff000000 | color : color));
            } catch (NumberFormatException ignored) {
                // an unreadable colour leaves the text colour as it is
            }
        }
    }

    /**
     * Sizes are in pixels ("28", "28px"); "sp" and "dp" sizes are scaled to pixels.
     */
    private void addSize(OpenTag tag, String value) {
        if (value == null) {
            return;
        }
        String number = value.trim().toLowerCase(Locale.ROOT);
        boolean dip = number.endsWith("sp") || number.endsWith("dp");
        if (dip || number.endsWith("px")) {
            number = number.substring(0, number.length() - 2).trim();
        }
        try {
            float size = Float.parseFloat(number);
            if (size > 0) {
                tag.spans.add(new AbsoluteSizeSpan(Math.round(size), dip));
            }
        } catch (NumberFormatException ignored) {
            // an unreadable size leaves the text size as it is
        }
    }

    private static String decodeText(String text) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int semi = c == '&' ? text.indexOf(';', i) : -1;
            String decoded = semi > i && semi - i <= 10 ? decodeEntity(text.substring(i + 1, semi)) : null;
            if (decoded != null) {
                sb.append(decoded);
                i = semi + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static String decodeEntity(String entity) {
        switch (entity) {
            case "amp":
                return "&";
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            case "nbsp":
                return "\u00a0";
        }
        try {
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            }
            if (entity.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }
}
