package xcnf.basicPackage;

/**
* Cell editor of a column (EDITOR_TYPE)
*/
public interface IEditor {
}
