package xcnf.basicPackage;

/**
* A column description as the generated key-list classes name it (their column-desc array);
* implemented by AbstractColumnDesc
*/
public interface AColumnDesc {
}
