/*
 * Validates a replacement against the property an Indicator points at. The span comes from the
 * indicator's section offset and absolute length. The spliced value goes to
 * UserInputValidator.validatePropertyValue together with the indicator's element, property name,
 * record index and field index. With includeValueInMessage set, a failing status is rebuilt with
 * the same severity, plugin, code and exception, and the tested value is appended, giving a
 * message that ends in : "12a".
 */
package com.miremex.search.replace;

import com.miremex.objectmodel.elements.util.UserInputValidator;
import com.miremex.objectmodel.support.indication.Indicator;

import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Validates the property value that results from a replacement
 */
public class ReplaceValidator extends AbstractReplaceValidator {

    private final Indicator indicator;
    private final boolean includeValueInMessage;

    public ReplaceValidator(final Indicator indicator, final String text, final Pattern searchPattern, final boolean includeValueInMessage) {

        super(text, searchPattern, indicator.getOffsetSection(), indicator.getLengthAbsolute());

        this.indicator = indicator;
        this.includeValueInMessage = includeValueInMessage;
    }

    @Override
    protected IStatus validateWholeValue(final String validationText) {
        final IStatus status = UserInputValidator.validatePropertyValue(indicator.getElement(), indicator.getPropertyName(),
                indicator.getRecordIndex(), indicator.getFieldIndex(), validationText);
        if (!status.isOK() && includeValueInMessage) {
            return new Status(status.getSeverity(), status.getPlugin(), status.getCode(), status.getMessage() + ": \"" + validationText
                    + "\"", status.getException());
        }
        return status;
    }

}
