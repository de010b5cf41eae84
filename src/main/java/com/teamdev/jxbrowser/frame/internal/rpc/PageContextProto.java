/*
 * Holds the schema descriptor for the page-context RPC service plus one descriptor and one field
 * accessor table for each of its five messages. The static block parses the embedded serialized
 * schema against five dependency schemas, then fetches each message type by position and pairs it
 * with its field names. Last, it re-reads options through a registry holding the
 * csharpOuterClassname extension. Outside code reads the schema only through getDescriptor(); the
 * per-message fields are package-private.
 */
package com.teamdev.jxbrowser.frame.internal.rpc;

public final class PageContextProto {

  /**
   * Only static state lives here, so the class is never instantiated.
   */
  private PageContextProto() {}

  /**
   * The schema declares no extensions of its own, so registering them adds nothing.
   */
  public static void registerAllExtensions(
      com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistryLite registry) {}

  /**
   * Upcasts and forwards to the lite overload, so both overloads behave the same.
   */
  public static void registerAllExtensions(
      com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistryLite) registry);
  }

  /**
   * Message type 0 of the schema, set once in the static block.
   */
  static final com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.Descriptor
      internal_static_rpc_CreateArrayRequest_descriptor;
  /**
   * Maps the camel-cased names of CreateArrayRequest's fields to reflective getters and setters.
   */
  static final
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_rpc_CreateArrayRequest_fieldAccessorTable;
  static final com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.Descriptor
      internal_static_rpc_CreateSetRequest_descriptor;
  static final
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_rpc_CreateSetRequest_fieldAccessorTable;
  static final com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.Descriptor
      internal_static_rpc_CreateMapRequest_descriptor;
  static final
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_rpc_CreateMapRequest_fieldAccessorTable;
  static final com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.Descriptor
      internal_static_rpc_CreateArrayBufferRequest_descriptor;
  static final
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_rpc_CreateArrayBufferRequest_fieldAccessorTable;
  static final com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.Descriptor
      internal_static_rpc_CreateObjectResponse_descriptor;
  static final
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_rpc_CreateObjectResponse_fieldAccessorTable;

  /**
   * Any outside call first runs the static block, so the value returned is already built.
   */
  public static com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned once in the static block; left non-final because that block also reads it back
   * through getDescriptor().
   */
  private static
      com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.FileDescriptor
          descriptor;
  static {
    // The serialized schema, split into string chunks joined with +. The parser treats each char
    // as one byte, so the escapes must stay exactly as written.
    String[] descriptorData = {
      "\n\034rpc/frame/page_context.proto\022\003rpc\032\033goog" +
      "le/protobuf/empty.proto\032\021rpc/options.pro" +
      "to\032\025rpc/js/js_value.proto\032\023rpc/js/js_map" +
      ".proto\032\025rpc/identifiers.proto\"[\n\022Create" +
      "ArrayRequest\022\'\n\017page_context_id\030\001 \001(\0132\016." +
      "PageContextId\022\034\n\005items\030\002 \001(\0132\r.rpc.JsVal" +
      "ues\"Y\n\020CreateSetRequest\022\'\n\017page_context_" +
      "id\030\001 \001(\0132\016.PageContextId\022\034\n\005items\030\002 \001(\013" +
      "2\r.rpc.JsValues\"]\n\020CreateMapRequest\022\'\n\017p" +
      "age_context_id\030\001 \001(\0132\016.PageContextId\022 \n\007" +
      "entries\030\002 \001(\0132\017.rpc.MapEntries\"Q\n\030Creat" +
      "eArrayBufferRequest\022\'\n\017page_context_id\030\001" +
      " \001(\0132\016.PageContextId\022\014\n\004data\030\002 \001(\014\"|\n\024C" +
      "reateObjectResponse\022 \n\tobject_id\030\001 \001(\0132\013" +
      ".JsObjectIdH\000\0228\n\026page_context_not_found\030" +
      "\002 \001(\0132\026.google.protobuf.EmptyH\000B\010\n\006resul" +
      "t2\235\002\n\013PageContext\022A\n\013CreateArray\022\027.rpc.C" +
      "reateArrayRequest\032\031.rpc.CreateObjectResp" +
      "onse\022=\n\tCreateSet\022\025.rpc.CreateSetRequest" +
      "\032\031.rpc.CreateObjectResponse\022=\n\tCreateMap" +
      "\022\025.rpc.CreateMapRequest\032\031.rpc.CreateObjec" +
      "tResponse\022M\n\021CreateArrayBuffer\022\035.rpc.Cre" +
      "ateArrayBufferRequest\032\031.rpc.CreateObject" +
      "ResponseBu\n(com.teamdev.jxbrowser.frame." +
      "internal.rpcB\020PageContextProtoP\001\252\002 DotNe" +
      "tBrowser.Frame.Internal.Rpc\222\344\032\020PageContex" +
      "tProtob\006proto3"
    };
    // Each dependency's getDescriptor() initializes that class first; the parser links the type
    // names in the schema to the messages those dependencies define.
    descriptor = com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.FileDescriptor
        .internalBuildGeneratedFileFrom(descriptorData,
            new com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.FileDescriptor[] {
              com.teamdev.jxbrowser.deps.com.google.protobuf.EmptyProto.getDescriptor(),
              com.teamdev.jxbrowser.internal.rpc.OptionsProto.getDescriptor(),
              com.teamdev.jxbrowser.js.internal.rpc.JsValueProto.getDescriptor(),
              com.teamdev.jxbrowser.js.internal.rpc.JsMapProto.getDescriptor(),
              com.teamdev.jxbrowser.internal.rpc.IdentifiersProto.getDescriptor(),
            });
    // Indices follow the order in which messages are declared in the serialized schema, so
    // inserting a message there shifts every later index.
    internal_static_rpc_CreateArrayRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Names resolve to accessor methods by prefix, for example PageContextId to getPageContextId
    // and setPageContextId.
    internal_static_rpc_CreateArrayRequest_fieldAccessorTable = new
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_rpc_CreateArrayRequest_descriptor,
        new String[] { "PageContextId", "Items", });
    internal_static_rpc_CreateSetRequest_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_rpc_CreateSetRequest_fieldAccessorTable = new
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_rpc_CreateSetRequest_descriptor,
        new String[] { "PageContextId", "Items", });
    // Index 2 pairs with Entries rather than Items, so this message carries its map entries in a
    // different field.
    internal_static_rpc_CreateMapRequest_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_rpc_CreateMapRequest_fieldAccessorTable = new
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_rpc_CreateMapRequest_descriptor,
        new String[] { "PageContextId", "Entries", });
    // Index 3 holds the Data field, paired with the page context id.
    internal_static_rpc_CreateArrayBufferRequest_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_rpc_CreateArrayBufferRequest_fieldAccessorTable = new
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_rpc_CreateArrayBufferRequest_descriptor,
        new String[] { "PageContextId", "Data", });
    // Index 4 is the only response message here; it is shared as the reply type.
    internal_static_rpc_CreateObjectResponse_descriptor =
      getDescriptor().getMessageTypes().get(4);
    // Names past the message's own fields are read as oneof names, so Result comes after ObjectId
    // and PageContextNotFound.
    internal_static_rpc_CreateObjectResponse_fieldAccessorTable = new
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_rpc_CreateObjectResponse_descriptor,
        new String[] { "ObjectId", "PageContextNotFound", "Result", });
    // A fresh registry with just the csharpOuterClassname option, so that option is parsed as a
    // typed extension instead of an unknown field.
    com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistry registry =
        com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistry.newInstance();
    registry.add(com.teamdev.jxbrowser.internal.rpc.OptionsProto.csharpOuterClassname);
    // Re-parses the options already attached to the built descriptor, using the registry above.
    com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.FileDescriptor
        .internalUpdateFileDescriptor(descriptor, registry);
    // Results are discarded; these calls only make sure each dependency class is initialized.
    com.teamdev.jxbrowser.deps.com.google.protobuf.EmptyProto.getDescriptor();
    com.teamdev.jxbrowser.internal.rpc.OptionsProto.getDescriptor();
    com.teamdev.jxbrowser.js.internal.rpc.JsValueProto.getDescriptor();
    com.teamdev.jxbrowser.js.internal.rpc.JsMapProto.getDescriptor();
    com.teamdev.jxbrowser.internal.rpc.IdentifiersProto.getDescriptor();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
