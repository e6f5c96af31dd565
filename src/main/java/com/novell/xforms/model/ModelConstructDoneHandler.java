package com.novell.xforms.model;

import com.novell.xforms.controls.UIComponent;

import java.util.Iterator;

public class ModelConstructDoneHandler extends Handler
{
    public ModelConstructDoneHandler() {
    }

    /**
     * A model with construction errors leaves its components uninitialized and never reports
     * UIInitialized.
     */
    public void handle()
    {
        Iterator iter;


        // If there have been erros constructing the model, then do not
        // initialize the UI components
        if (!model.hadErrors()) {
            // Tell all the UI components to initialize themselves
            // as currently they havent' got a processor and this
            // could not have happened during construction
            if (model.m_defaultModel) {
                // The default model uses its own iterator.
                iter = model.m_processor.getUI().getComponentIteratorDefault(model.getModelID());
            } else {
                iter = model.m_processor.getUI().getComponentIterator(model.getModelID());
            }

            // Release the old instance binding tree
            if (model.m_instance_binding != null) {
                // Its listeners are removed before the components build new bindings.
                model.m_instance_binding.destruct();
            }

            // go through each UIComponent and initialize it
            while (iter.hasNext()) {
                UIComponent component = (UIComponent)iter.next();
                component.initialize(model.m_processor);
            }

            // Notify the model that its UI has been initialized
            model.UIInitialized();
        }
    }
}
