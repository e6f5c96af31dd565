package com.novell.xforms.model;

/**
 * The index argument is the current index of the binding that notifies, which is the nodeset's
 * index for forwarded events. It is -1 when that binding's list is empty.
 */
public interface BindingListener
{
    /** Indicates that the value of the node has changed. For a ValueBinding this can mean either the
      * the node has been added to the list of selected nodes, or that the value of a currently selected
      * node has changed. */
    void valueChanged(Binding b, int index);

    /** Indicates that a node has been inserted into the structure the listener is bound to.
     */
    void structureInserted(Binding b, int index);


    /** Indicates that a node has been deleted from the structure the listener is bound to.
     */
    void structureDeleted(Binding b, int index);


    /** Indicates that the context has changed. Used to notify listeners the change in the record (address) to which
     * they are bound.
     */
    void contextChange(Binding b, int index);


    /** Indicates that the required state of the node has changed. For a ValueBinding, this can mean either that
     * the Binding has been added or removed to the list of selected nodes in the current context, or that the
     * required state of one of the nodesets bindings has changed. */
    void requiredChanged(Binding b, boolean required, int index);

    /** Indicates that the relevant state of the node has changed. For a ValueBinding, this can mean either that
     * the Binding has been added or removed to the list of selected nodes in the current context, or that the
     * relevant state of one of the nodesets bindings has changed. */
    void relevantChanged(Binding b, boolean relevant, int index);

    /** Indicates that the readonly state of the node has changed. For a ValueBinding, this can mean either that
     * the Binding has been added or removed to the list of selected nodes in the current context, or that the
     * readonly state of one of the nodesets bindings has changed. */
    void readOnlyChanged(Binding b, boolean readOnly, int index);

    /** Indicates that the constraint state of the node has changed. For a ValueBinding, this can mean either that
     * the Binding has been added or removed to the list of selected nodes in the current context, or that the
     * constraint state of one of the nodesets bindings has changed. */
    void constraintChanged(Binding b, boolean constraint, int index);
}
