package com.miremex.search.replace;

import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.util.ValueListUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * <code>Utils</code> implements static helpers for replacing found text and validating replacements
 *
 */
public class Utils {

    // Suppress default-ctor to prevent initialization of the class.
    private Utils() {
    }

    /**
     * Returns null when the value cannot be handled, which is a signal that makes callers try an
     * array or list path. The fieldIndex value -100 marks a value already taken from a value list.
     */
    private static Object replaceInValue(final Object value, final Pattern searchPattern, final String replacement, final int fieldIndex,
            final int offsetSection,
            final int lengthAbsolute) {
        if (ValueListUtils.isValueList(value)) {
            // only one value is modified
            final Object oldListValue = ValueListUtils.getValue(value, fieldIndex);
            final Object newListValue = replaceInValue(oldListValue, searchPattern, replacement, -100, offsetSection,
                    lengthAbsolute);
            // Only the element at fieldIndex changes, and the rest of the value list is cloned
            // unchanged.
            return newListValue == null ? null : ValueListUtils.cloneWithNewValue(value, fieldIndex, newListValue);
        }

        if (!(value instanceof Number) && !(value instanceof Boolean) && !(value instanceof String)) {
            return null;
        }

        final Class<?> valueType = value.getClass();
        // Numbers and booleans are edited as text and parsed back to their original type. Text
        // that no longer parses, such as "1x" for an Integer, throws NumberFormatException.
        final String replaced = replaceInString(String.valueOf(value), searchPattern, replacement, offsetSection, lengthAbsolute);
        if (replaced == null) {
            return null;
        }
        if (valueType.equals(String.class)) {
            return replaced;
        } else if (valueType.equals(Integer.class)) {
            return Integer.valueOf(replaced);
        } else if (valueType.equals(Double.class)) {
            return Double.valueOf(replaced);
        } else if (valueType.equals(Long.class)) {
            return Long.valueOf(replaced);
        } else if (valueType.equals(Float.class)) {
            return Float.valueOf(replaced);
        } else if (valueType.equals(Short.class)) {
            return Short.valueOf(replaced);
        } else if (valueType.equals(Byte.class)) {
            return Byte.valueOf(replaced);
        } else if (valueType.equals(Boolean.class)) {
            return Boolean.valueOf(replaced);
        } else {
            throw new IllegalStateException("Check is inconsistent or unsupported class: " + valueType);
        }
    }

    /**
     * With a pattern, the first match from offsetSection on, which is the found occurrence, is
     * replaced. Without one, exactly the found span is replaced.
     */
    private static String replaceInString(final String value, final Pattern searchPattern, final String replacement, final int offsetSection,
            final int lengthAbsolute) {
        if (searchPattern != null) {
            // Matching starts at offsetSection, so text before the found occurrence stays
            // unchanged, and only the first match is replaced, so later ones stay for their turn.
            final Matcher matcher = searchPattern.matcher(value.substring(offsetSection));
            return value.substring(0, offsetSection) + matcher.replaceFirst(replacement);
        } else {
            final StringBuilder stringBuilder = new StringBuilder(value);
            
            // during replacement, we may add something right after a search field
            // if the given selection is invalid, these 'if's will prevent the StringBuilder from breaking
            int newSelectionLength = lengthAbsolute;
            if(newSelectionLength > stringBuilder.length()) {
                newSelectionLength = stringBuilder.length();
            }
            int position = offsetSection;
            // A span running past the end is shifted left to fit. For example, with length 5,
            // offset 4 and length 3, the position becomes 2 and chars 2 to 5 are replaced.
            if(position + newSelectionLength > stringBuilder.length()) {
                // remove the difference from the position
                position -= (position + newSelectionLength) - stringBuilder.length();
            }
            
            return stringBuilder.replace(position, position + newSelectionLength, replacement).toString();
        }
    }

    /**
     * Replaces text found by given {@link Pattern} with given replacement string
     *
     * @param foundElement
     *            {@link Indicator} of element to replace text in
     * @param searchPattern
     *            {@link Pattern} used to find occurences; occurences are replaced with {@code replacementText}
     * @param replacementText
     *            text to replace occurence within {@code foundElement}
     */
    public static void replace(final Indicator foundElement, final Pattern searchPattern, final String replacementText) {
        final OMAbstractModelElement element = foundElement.getElement();
        final String propertyName = foundElement.getPropertyName();
        final int offsetSection = foundElement.getOffsetSection();
        final int lengthAbsolute = foundElement.getLengthAbsolute();

        Object replacementValue = null;

        if (replacementText != null) {

            final int recordIndex = foundElement.getRecordIndex();
            final int fieldIndex = foundElement.getFieldIndex();

            final Object oldPropertyValue = ModelUtilities.getPropertyValue(element, propertyName);

            // we have these possibilities returned by ModelUtilities.getPropertyValue:
            // 1) Object with expression - replacement should be applied on the whole string,
            //                             complex expression should be generated with riched dimensionality positions
            // 2) array containing element with expression (take recordIndex as array index) -
            //                             again the whole string, but unique index
            // 3) array of values (primitive or not) that doesn't require indices...
            //
            // So, firstly we apply replacement onto whole string, then if expression is not applied,
            // it returns null, and we retry it in matrix
            final Object singleTry = replaceInValue(oldPropertyValue, searchPattern, replacementText, fieldIndex, offsetSection, lengthAbsolute);

            if (singleTry != null) {
                replacementValue = singleTry;
            } else if (oldPropertyValue instanceof Object[]) {
                // array-with-expression case
                final Object[] array = (Object[]) oldPropertyValue;
                final Object singleReplace = replaceInValue(array[recordIndex], searchPattern, replacementText, fieldIndex, offsetSection,
                        lengthAbsolute);

                final Object[] arrayOfValues;
                if (singleReplace != null) {
                    // A new array of the same component type is built, so the old property value
                    // is never modified in place.
                    arrayOfValues = (Object[]) Array.newInstance(oldPropertyValue.getClass().getComponentType(), array.length);
                    for (int i = 0; i < array.length; i++) {
                        arrayOfValues[i] = (i != recordIndex) ? array[i] : singleReplace;
                    }
                    replacementValue = arrayOfValues;
                }
            } else if (oldPropertyValue instanceof double[]) {
                // primitive array-with-expression case
                final double[] doubles = (double[]) oldPropertyValue;
                final Object singleReplace = replaceInValue(doubles[recordIndex], searchPattern, replacementText, fieldIndex, offsetSection,
                        lengthAbsolute);
                // The result is stored only when it parsed as a Double, because the array is
                // primitive.
                if (singleReplace instanceof Double) {
                    final double[] newArrayOfValues = new double[doubles.length];
                    System.arraycopy(doubles, 0, newArrayOfValues, 0, doubles.length);
                    newArrayOfValues[recordIndex] = (Double) singleReplace;
                    replacementValue = newArrayOfValues;
                }
            } else if (oldPropertyValue instanceof List<?>) {
                // simple array-with-expression case
                final List<?> list = (List<?>) oldPropertyValue;
                final Object singleReplace = replaceInValue(list.get(recordIndex), searchPattern, replacementText, fieldIndex, offsetSection,
                        lengthAbsolute);
                if (singleReplace != null) {
                    final List<Object> newArrayOfValues = new ArrayList<Object>(list);
                    newArrayOfValues.set(recordIndex, singleReplace);
                    replacementValue = newArrayOfValues;
                }
            } else if (oldPropertyValue instanceof IStringCodeValue) {
                // string code value
                replacementValue = ((IStringCodeValue) oldPropertyValue).copy(replaceInString(((IStringCodeValue) oldPropertyValue).getCode(),
                        searchPattern, replacementText, offsetSection, lengthAbsolute));
            }
        }

        // The whole value is set again through the command stack, which makes the change undoable.
        if (replacementValue != null) {
            // and set the replacement as value of property in search result.
            // note that this assumes that property hasn't been changed since
            // last search
            MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(
                    new StructuredSelection(element), propertyName, replacementValue));
        } else {
            System.err.println("ReplaceDialog.replaceCurrentResult(): error when getting replacement string");
        }
    }

    private static ITextInputValidator createValidator(final Indicator indicator, final Object value, final Pattern searchPattern, final String searchString, final boolean ignoreCase) {
        final String stringValue = String.valueOf(value);

        final int offset = indicator.getOffsetSection();
        final int length = indicator.getLengthAbsolute();

        // if(string value length and search offset/length is inconsistent)
        if (offset >= stringValue.length() || (offset + length > stringValue.length()) ){
            return null;
        }

        final String foundText = stringValue.substring(offset, offset + length);

        if (searchPattern != null) {
            final Matcher matcher = searchPattern.matcher(foundText);
            // The regex must match the whole found text from its first character, otherwise the
            // occurrence is treated as stale.
            if (matcher.find() && matcher.start() == 0 && matcher.end() == foundText.length()) {
                return new ReplaceValidator(indicator, stringValue, searchPattern, Number.class.isAssignableFrom(value.getClass()));
            }
            return null;
        }

        // In plain mode the found text must equal the search string, ignoring case when requested.
        if (ignoreCase ? foundText.equalsIgnoreCase(searchString) : foundText.equals(searchString)) {
            return new ReplaceValidator(indicator, stringValue, searchPattern, Number.class.isAssignableFrom(value.getClass()));
        }
        return null;
    }

    // a value taken from a value list is checked with fieldIndex -100
    private static ITextInputValidator createValidatorForValue(final Indicator indicator, final Object rawValue, final Pattern searchPattern, final String searchString, final boolean ignoreCase, final int fieldIndex) {
        final Object value;

        if(ValueListUtils.isValueList(rawValue)) {
            // The element is taken by the indicator's fieldIndex and checked again as a value-list
            // item.
            return createValidatorForValue(indicator, ValueListUtils.getValue(rawValue, indicator.getFieldIndex()), searchPattern, searchString, ignoreCase, -100);
        }

        // Code values are validated against their code string.
        if(rawValue instanceof ICodeValue) {
            value = ((ICodeValue)rawValue).getCode();
        } else {
            value = rawValue;
        }

        if (!(value instanceof Number) && !(value instanceof Boolean) && !(value instanceof String)) {
            return null;
        }

        return createValidator(indicator, value, searchPattern, searchString, ignoreCase);

    }

    /**
     * Provides default implementation of text validator. To be precise, it provides text replace, validation of
     * substituted value (only string conditions are checked) and if value is invalid it appends the replaced value
     * to the message of original validator
     *
     * @param foundElement
     *            found element to get value to replace text in
     * @param searchPattern
     *            search pattern, or null for plain text search
     * @param searchString
     *            search string
     * @param searchIgnoreCase
     *            whether search is not case sensitive TODO: replace indicator with result?
     * @return replace validator
     */
    public static ITextInputValidator getValidator(final Indicator foundElement, final Pattern searchPattern, final String searchString, final boolean searchIgnoreCase) {

        final OMAbstractModelElement element = foundElement.getElement();
        final String propertyName = foundElement.getPropertyName();

        final Object value = ModelUtilities.getPropertyValue(element, propertyName);
        // References are matched against the referenced element's name.
        if (value instanceof IReference) {
            // reference field
            return createValidator(foundElement, ((IReference) value).getElementName(), searchPattern, searchString, searchIgnoreCase);
        }

        if (value instanceof Object[]) {
            // Arrays and lists are indexed by recordIndex before the value is validated.
            final Object indexedValue = ((Object[]) value)[foundElement.getRecordIndex()];
            return createValidatorForValue(foundElement, indexedValue, searchPattern, searchString, searchIgnoreCase, foundElement.getFieldIndex());
        }

        // as simple value for simple number types
        if (value instanceof double[]) {
            final double[] doubles = (double[]) value;
            final Double fieldValue = doubles[foundElement.getRecordIndex()];
            return createValidatorForValue(foundElement, fieldValue, searchPattern, searchString, searchIgnoreCase, foundElement.getFieldIndex());
        }

        if (value instanceof List<?>) {// object list type
            final List<?> list = (List<?>) value;
            final Object fieldValue = list.get(foundElement.getRecordIndex());
            return createValidatorForValue(foundElement, fieldValue, searchPattern, searchString, searchIgnoreCase, foundElement.getFieldIndex());
        }

        return createValidatorForValue(foundElement, value, searchPattern, searchString, searchIgnoreCase, foundElement.getFieldIndex());
    }

}
