package alriren.build;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the alriren.build package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Names carry an empty namespace URI, so each element binds only to an unqualified tag in the
     * descriptor. Changing a namespace here without matching the XmlElementDecl annotations below
     * breaks lookup.
     */
    private final static QName _Ui_QNAME = new QName("", "ui");
    private final static QName _Property_QNAME = new QName("", "property");
    private final static QName _Action_QNAME = new QName("", "action");
    private final static QName _Model_QNAME = new QName("", "model");
    private final static QName _View_QNAME = new QName("", "view");
    private final static QName _Constraints_QNAME = new QName("", "constraints");
    private final static QName _Border_QNAME = new QName("", "border");
    private final static QName _Layout_QNAME = new QName("", "layout");
    private final static QName _Menubar_QNAME = new QName("", "menubar");
    private final static QName _Menu_QNAME = new QName("", "menu");
    private final static QName _Item_QNAME = new QName("", "item");
    private final static QName _Separator_QNAME = new QName("", "separator");
    private final static QName _Toolbar_QNAME = new QName("", "toolbar");
    private final static QName _Desktop_QNAME = new QName("", "desktop");
    private final static QName _Button_QNAME = new QName("", "button");
    private final static QName _Label_QNAME = new QName("", "label");
    private final static QName _Blip_QNAME = new QName("", "blip");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: alriren.build
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link UiType}
     *
     * Class implements Visitable
     */
    public UiType createUiType() {
        // The factory hands out the Visitable subclass, not the plain schema type, so every
        // unmarshalled node can accept a Visitor. The JAXBElement methods below depend on that.
        return new VisitableUi();
    }

    /**
     * Create an instance of {@link PropertyType}
     *
     * Class implements Visitable
     */
    public PropertyType createPropertyType() {
        // Returns the Visitable subclass so property nodes in a parsed tree accept a Visitor.
        return new VisitableProperty();
    }

    /**
     * Create an instance of {@link ActionType}
     *
     * Class implements Visitable
     */
    public ActionType createActionType() {
        // Returns the Visitable subclass so action nodes accept a Visitor.
        return new VisitableAction();
    }

    /**
     * Create an instance of {@link ModelType}
     *
     * Class implements Visitable
     */
    public ModelType createModelType() {
        // Returns the Visitable subclass so model nodes accept a Visitor.
        return new VisitableModel();
    }

    /**
     * Create an instance of {@link ViewType}
     *
     * Class implements Visitable
     */
    public ViewType createViewType() {
        // Returns the Visitable subclass. ViewType fields and content are typed to Visitable
        // classes, so a plain ViewType would not fit there.
        return new VisitableView();
    }

    /**
     * Create an instance of {@link ConstraintsType}
     *
     * Class implements Visitable
     */
    public ConstraintsType createConstraintsType() {
        // Must be the Visitable subclass, because ViewType.setConstraints casts to
        // VisitableConstraints.
        return new VisitableConstraints();
    }

    /**
     * Create an instance of {@link BorderType}
     *
     * Class implements Visitable
     */
    public BorderType createBorderType() {
        // Returns the Visitable subclass so border nodes accept a Visitor.
        return new VisitableBorder();
    }

    /**
     * Create an instance of {@link LayoutType}
     *
     * Class implements Visitable
     */
    public LayoutType createLayoutType() {
        // Must be the Visitable subclass, because ViewType.setLayout casts to VisitableLayout.
        return new VisitableLayout();
    }

    /**
     * Create an instance of {@link MenubarType}
     *
     * Class implements Visitable
     */
    public MenubarType createMenubarType() {
        // Must be the Visitable subclass, because ViewType.setMenubar casts to VisitableMenubar.
        return new VisitableMenubar();
    }

    /**
     * Create an instance of {@link MenuType}
     *
     * Class implements Visitable
     */
    public MenuType createMenuType() {
        return new VisitableMenu();
    }

    /**
     * Create an instance of {@link ItemType}
     *
     * Class implements Visitable
     */
    public ItemType createItemType() {
        return new VisitableItem();
    }

    /**
     * Create an instance of {@link SeparatorType}
     *
     * Class implements Visitable
     */
    public SeparatorType createSeparatorType() {
        return new VisitableSeparator();
    }

    /**
     * Create an instance of {@link ToolbarType}
     *
     * Class implements Visitable
     */
    public ToolbarType createToolbarType() {
        return new VisitableToolbar();
    }

    /**
     * Create an instance of {@link DesktopType}
     *
     * Class implements Visitable
     */
    public DesktopType createDesktopType() {
        return new VisitableDesktop();
    }

    /**
     * Create an instance of {@link ButtonType}
     *
     * Class implements Visitable
     */
    public ButtonType createButtonType() {
        return new VisitableButton();
    }

    /**
     * Create an instance of {@link LabelType}
     *
     * Class implements Visitable
     */
    public LabelType createLabelType() {
        return new VisitableLabel();
    }

    /**
     * Create an instance of {@link BlipType}
     *
     * Class implements Visitable
     */
    public BlipType createBlipType() {
        return new VisitableBlip();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UiType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "ui")
    public JAXBElement<UiType> createUi(UiType value) {
        // The cast throws ClassCastException for a UiType that did not come from this factory.
        // Null passes the cast and gives a JAXBElement with a null value. Declaring VisitableUi as
        // the declared type keeps unmarshalled roots visitable.
        return new JAXBElement<UiType>(_Ui_QNAME, (Class) VisitableUi.class, null, (VisitableUi)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PropertyType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "property")
    public JAXBElement<PropertyType> createProperty(PropertyType value) {
        // Same contract as createUi: the value must be a VisitableProperty or null.
        return new JAXBElement<PropertyType>(_Property_QNAME, (Class) VisitableProperty.class, null, (VisitableProperty)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ActionType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "action")
    public JAXBElement<ActionType> createAction(ActionType value) {
        // Same contract as createUi: the value must be a VisitableAction or null.
        return new JAXBElement<ActionType>(_Action_QNAME, (Class) VisitableAction.class, null, (VisitableAction)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ModelType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "model")
    public JAXBElement<ModelType> createModel(ModelType value) {
        return new JAXBElement<ModelType>(_Model_QNAME, (Class) VisitableModel.class, null, (VisitableModel)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ViewType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "view")
    public JAXBElement<ViewType> createView(ViewType value) {
        // Same contract as createUi: a plain ViewType instance fails the cast.
        return new JAXBElement<ViewType>(_View_QNAME, (Class) VisitableView.class, null, (VisitableView)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ConstraintsType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "constraints")
    public JAXBElement<ConstraintsType> createConstraints(ConstraintsType value) {
        return new JAXBElement<ConstraintsType>(_Constraints_QNAME, (Class) VisitableConstraints.class, null, (VisitableConstraints)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BorderType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "border")
    public JAXBElement<BorderType> createBorder(BorderType value) {
        return new JAXBElement<BorderType>(_Border_QNAME, (Class) VisitableBorder.class, null, (VisitableBorder)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LayoutType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "layout")
    public JAXBElement<LayoutType> createLayout(LayoutType value) {
        return new JAXBElement<LayoutType>(_Layout_QNAME, (Class) VisitableLayout.class, null, (VisitableLayout)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MenubarType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "menubar")
    public JAXBElement<MenubarType> createMenubar(MenubarType value) {
        return new JAXBElement<MenubarType>(_Menubar_QNAME, (Class) VisitableMenubar.class, null, (VisitableMenubar)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MenuType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "menu")
    public JAXBElement<MenuType> createMenu(MenuType value) {
        return new JAXBElement<MenuType>(_Menu_QNAME, (Class) VisitableMenu.class, null, (VisitableMenu)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ItemType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "item")
    public JAXBElement<ItemType> createItem(ItemType value) {
        return new JAXBElement<ItemType>(_Item_QNAME, (Class) VisitableItem.class, null, (VisitableItem)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SeparatorType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "separator")
    public JAXBElement<SeparatorType> createSeparator(SeparatorType value) {
        return new JAXBElement<SeparatorType>(_Separator_QNAME, (Class) VisitableSeparator.class, null, (VisitableSeparator)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ToolbarType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "toolbar")
    public JAXBElement<ToolbarType> createToolbar(ToolbarType value) {
        return new JAXBElement<ToolbarType>(_Toolbar_QNAME, (Class) VisitableToolbar.class, null, (VisitableToolbar)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DesktopType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "desktop")
    public JAXBElement<DesktopType> createDesktop(DesktopType value) {
        return new JAXBElement<DesktopType>(_Desktop_QNAME, (Class) VisitableDesktop.class, null, (VisitableDesktop)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ButtonType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "button")
    public JAXBElement<ButtonType> createButton(ButtonType value) {
        return new JAXBElement<ButtonType>(_Button_QNAME, (Class) VisitableButton.class, null, (VisitableButton)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LabelType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "label")
    public JAXBElement<LabelType> createLabel(LabelType value) {
        return new JAXBElement<LabelType>(_Label_QNAME, (Class) VisitableLabel.class, null, (VisitableLabel)value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BlipType }{@code >}}
     *
     * Method uses class that implements Visitable
     */
    @XmlElementDecl(namespace = "", name = "blip")
    public JAXBElement<BlipType> createBlip(BlipType value) {
        // Same contract as createUi: the value must be a VisitableBlip or null.
        return new JAXBElement<BlipType>(_Blip_QNAME, (Class) VisitableBlip.class, null, (VisitableBlip)value);
    }

}
