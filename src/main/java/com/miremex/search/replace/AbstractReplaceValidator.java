/*
 * Checks a candidate replacement by splicing it into the full text over the span from startOffset
 * to startOffset plus length, then passing the result to the subclass. When a pattern is set,
 * validate first runs it over the found span with replaceAll, so group references are expanded. A
 * replacement the regex engine rejects becomes an ERROR status instead of an exception. Example:
 * text width=42, span 6 to 8, pattern (\d)(\d) and replacement $2$1 check width=24.
 */
package com.miremex.search.replace;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Common functionality for replace validation
 */
abstract class AbstractReplaceValidator implements ITextInputValidator {

    private final String text;
    private final Pattern pattern;
    private final int startOffset;
    private final int endOffset;

    public AbstractReplaceValidator(final String text, final Pattern pattern, final int startOffset, final int length) {
        this.text = text;
        this.pattern = pattern;
        this.startOffset = startOffset;
        this.endOffset = startOffset + length;
    }

    protected abstract IStatus validateWholeValue(final String validationText);

    /**
     * Returns the text that the found occurrence becomes, with group references such as "$1"
     * expanded when there is a pattern.
     */
    public String expand(final String replacementStr) {
        return pattern != null ? pattern.matcher(text.substring(startOffset, endOffset)).replaceFirst(replacementStr) : replacementStr;
    }

    @Override
    public final IStatus validate(final String replacementStr){
        String replaceText = replacementStr;
        if (pattern != null) {
            final Matcher matcher = pattern.matcher(text.substring(startOffset, endOffset));
            try {
                replaceText = matcher.replaceAll(replacementStr);
            } catch (Exception e) {
                return new Status(IStatus.ERROR, "com.miremex.core8", IStatus.OK, e.getLocalizedMessage(), null);
            }
        }
        final String validationText = new StringBuilder(text).replace(startOffset, endOffset, replaceText).toString();
        return validateWholeValue(validationText);
    }
}
