package xcnf.basicPackage;

/**
* Makes the editor of a column from its EDITOR_PARAMS; instantiated by class name
*/
public interface IEditorFactory {

    /**
     * params is the column's EDITOR_PARAMS text; the context is the session the editor works in.
     */
    IEditor getEditor(ViewContext context, String params);
}
