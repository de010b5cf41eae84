/*
 * Supplies JAXB with a way to build each bound type of this namespace and to wrap a PubKeyType as
 * the top-level pubKey element. Every create method returns a new instance from its no-argument
 * constructor. The registry annotation, together with the XmlSeeAlso reference on R3PortType, lets
 * a JAXB context find all these types through this one class.
 */
package com.dralenia.iface;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified name of the top-level pubKey element; it must stay equal to the namespace and name
     * in the XmlElementDecl on createPubKey, since the wrapper built there is tagged with this
     * exact QName.
     */
    private final static QName _PubKey_QNAME = new QName("http://iface.dralenia.com", "pubKey");

    /**
     * JAXB instantiates a registry class reflectively, so this public no-argument constructor has
     * to remain.
     */
    public ObjectFactory() {
    }

    /**
     * Each factory method here and below returns a new instance, whose fields are whatever that
     * class's constructor leaves them as.
     */
    public PubKeyType createPubKeyType() {
        return new PubKeyType();
    }

    /**
     * ADUCIDrequest and, further down, ADUCIDresponse are the body types of the request operation
     * declared in R3PortType.
     */
    public ADUCIDrequest createADUCIDrequest() {
        return new ADUCIDrequest();
    }

    /**
     * The R-suffixed types and their plain counterparts further down, for example Ii1RType and
     * Ii1Type, are distinct classes, so calling the wrong method yields a different XML type.
     */
    public Ii1RType createIi1RType() {
        return new Ii1RType();
    }

    public Ii2RType createIi2RType() {
        return new Ii2RType();
    }

    public Ii3RType createIi3RType() {
        return new Ii3RType();
    }

    public Ri1RType createRi1RType() {
        return new Ri1RType();
    }

    public Ri2RType createRi2RType() {
        return new Ri2RType();
    }

    public Iu1RType createIu1RType() {
        return new Iu1RType();
    }

    public Iu2RType createIu2RType() {
        return new Iu2RType();
    }

    public Ic1RType createIc1RType() {
        return new Ic1RType();
    }

    public Ic2RType createIc2RType() {
        return new Ic2RType();
    }

    public Ic3RType createIc3RType() {
        return new Ic3RType();
    }

    public Rc1RType createRc1RType() {
        return new Rc1RType();
    }

    public Ie1RType createIe1RType() {
        return new Ie1RType();
    }

    public Ie2RType createIe2RType() {
        return new Ie2RType();
    }

    public Xu1RType createXu1RType() {
        return new Xu1RType();
    }

    public Xu2RType createXu2RType() {
        return new Xu2RType();
    }

    public XuwType createXuwType() {
        return new XuwType();
    }

    public Sx1Type createSx1Type() {
        return new Sx1Type();
    }

    public Sx2Type createSx2Type() {
        return new Sx2Type();
    }

    public Sx3Type createSx3Type() {
        return new Sx3Type();
    }

    public SxwType createSxwType() {
        return new SxwType();
    }

    public ErrorEnvType createErrorEnvType() {
        return new ErrorEnvType();
    }

    /**
     * ADUCIDbinding and ADUCIDbindingResponse further down are the body types of the binding
     * operation in R3PortType.
     */
    public ADUCIDbinding createADUCIDbinding() {
        return new ADUCIDbinding();
    }

    public ModuleInfoType createModuleInfoType() {
        return new ModuleInfoType();
    }

    public EmptyType createEmptyType() {
        return new EmptyType();
    }

    public ADUCIDresponse createADUCIDresponse() {
        return new ADUCIDresponse();
    }

    public Ii1Type createIi1Type() {
        return new Ii1Type();
    }

    public Ii2Type createIi2Type() {
        return new Ii2Type();
    }

    public Ii3Type createIi3Type() {
        return new Ii3Type();
    }

    public Ri1Type createRi1Type() {
        return new Ri1Type();
    }

    public Ri2Type createRi2Type() {
        return new Ri2Type();
    }

    public Ri3Type createRi3Type() {
        return new Ri3Type();
    }

    public Iu1Type createIu1Type() {
        return new Iu1Type();
    }

    public Iu2Type createIu2Type() {
        return new Iu2Type();
    }

    public Ic1Type createIc1Type() {
        return new Ic1Type();
    }

    public Ic2Type createIc2Type() {
        return new Ic2Type();
    }

    public Ic3Type createIc3Type() {
        return new Ic3Type();
    }

    public Rc1Type createRc1Type() {
        return new Rc1Type();
    }

    public Ie1Type createIe1Type() {
        return new Ie1Type();
    }

    public Ie2Type createIe2Type() {
        return new Ie2Type();
    }

    public Xu1Type createXu1Type() {
        return new Xu1Type();
    }

    public Xu2Type createXu2Type() {
        return new Xu2Type();
    }

    public XuwrType createXuwrType() {
        return new XuwrType();
    }

    public Sx1RType createSx1RType() {
        return new Sx1RType();
    }

    public Sx2RType createSx2RType() {
        return new Sx2RType();
    }

    public Sx3RType createSx3RType() {
        return new Sx3RType();
    }

    public SxwrType createSxwrType() {
        return new SxwrType();
    }

    public ErrorMessageType createErrorMessageType() {
        return new ErrorMessageType();
    }

    public AokType createAokType() {
        return new AokType();
    }

    public ADUCIDbindingResponse createADUCIDbindingResponse() {
        return new ADUCIDbindingResponse();
    }

    public ObjectExecuteRightType createObjectExecuteRightType() {
        return new ObjectExecuteRightType();
    }

    public IconKeyType createIconKeyType() {
        return new IconKeyType();
    }

    public IconKeyBoardType createIconKeyBoardType() {
        return new IconKeyBoardType();
    }

    public PersonalObjectAttributeType createPersonalObjectAttributeType() {
        return new PersonalObjectAttributeType();
    }

    public PersonalObjectType createPersonalObjectType() {
        return new PersonalObjectType();
    }

    public MethodParameterType createMethodParameterType() {
        return new MethodParameterType();
    }

    public DependentObjectType createDependentObjectType() {
        return new DependentObjectType();
    }

    public LocalParameterType createLocalParameterType() {
        return new LocalParameterType();
    }

    public PeigLocalCheckResultType createPeigLocalCheckResultType() {
        return new PeigLocalCheckResultType();
    }

    public SecurityParametersType createSecurityParametersType() {
        return new SecurityParametersType();
    }

    public ExtObjectType createExtObjectType() {
        return new ExtObjectType();
    }

    public MgmtPeigType createMgmtPeigType() {
        return new MgmtPeigType();
    }

    public EncryptedObjectParameterType createEncryptedObjectParameterType() {
        return new EncryptedObjectParameterType();
    }

    public AuthenticationVectorType createAuthenticationVectorType() {
        return new AuthenticationVectorType();
    }

    /**
     * Wraps a PubKeyType so that it marshals as the global pubKey element and not only as a nested
     * field. The null scope argument marks the declaration as global rather than local to another
     * type. The JAXBElement keeps a reference to value without copying it, so later changes to the
     * PubKeyType show up when the wrapper is marshalled.
     */
    @XmlElementDecl(namespace = "http://iface.dralenia.com", name = "pubKey")
    public JAXBElement<PubKeyType> createPubKey(PubKeyType value) {
        return new JAXBElement<>(_PubKey_QNAME, PubKeyType.class, null, value);
    }

}
