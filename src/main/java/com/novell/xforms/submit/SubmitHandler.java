package com.novell.xforms.submit;

import com.novell.xforms.common.XFormsException;

import java.io.InputStream;

/**
 * Interface to submit data to different targets
 *
 * A specific handler must be registered to the SubmitHandlerFactory.
 * Extending Submit behaviour has to be placed here.<br><br>
 *
 * Specification:
 * <a href="http://www.w3.org/TR/xforms/#submit-options">
 *					http://www.w3.org/TR/xforms/#xform-submit</a><br>
 */
public interface SubmitHandler {

    /**
     * The implementation must respect the submission options.
     */
    public InputStream submit(SubmitInformation info, boolean inStream)
                                throws XFormsException,
                                       SubmitValidationException,
                                       SubmitRequiredException;

}
