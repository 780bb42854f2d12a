/*
 * Interface for checking a text input and reporting the outcome as an Eclipse IStatus.
 */
package com.miremex.search.replace;

import org.eclipse.core.runtime.IStatus;

public interface ITextInputValidator {
    public IStatus validate(String text);
}
