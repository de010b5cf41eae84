/*
 * Builds the schema for the JavaScript map RPC service and exposes one descriptor and field
 * accessor table for each of its four messages. Loading the class parses the embedded serialized
 * schema, resolving its type references against five dependency schemas, including the wrapper and
 * empty types. Each message is then looked up by declaration index and bound to its camel-cased
 * field names. Options are finally re-read with a registry that knows csharpOuterClassname.
 * Everything is set once, during class initialization, before getDescriptor() can return.
 */
package com.teamdev.jxbrowser.js.internal.rpc;

public final class JsMapProto {

  /**
   * A holder of static schema state only; it has no instances.
   */
  private JsMapProto() {}

  /**
   * No extensions are declared by this schema, so there is nothing to add.
   */
  public static void registerAllExtensions(
      com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistryLite registry) {}

  /**
   * Forwards to the lite overload through an upcast, which also does nothing.
   */
  public static void registerAllExtensions(
      com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistryLite) registry);
  }

  /**
   * Message type 0, holding a key value and a value value.
   */
  static final com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.Descriptor
      internal_static_rpc_MapEntry_descriptor;
  static final
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_rpc_MapEntry_fieldAccessorTable;
  /**
   * Message type 1, carrying entries as one serialized field instead of repeated MapEntry
   * messages.
   */
  static final com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.Descriptor
      internal_static_rpc_MapEntries_descriptor;
  static final
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_rpc_MapEntries_fieldAccessorTable;
  /**
   * Message type 2, which targets an object by id with both a key and a value.
   */
  static final com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.Descriptor
      internal_static_rpc_JsMapSetRequest_descriptor;
  static final
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_rpc_JsMapSetRequest_fieldAccessorTable;
  /**
   * Message type 3, which targets an object by id with a key only.
   */
  static final com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.Descriptor
      internal_static_rpc_JsMapRequest_descriptor;
  static final
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_rpc_JsMapRequest_fieldAccessorTable;

  /**
   * Callers outside the class trigger the static block before this runs, so they never see the
   * field unset.
   */
  public static com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Non-final because the static block reads it back through getDescriptor() while still filling
   * in the per-message fields.
   */
  private static
      com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.FileDescriptor
          descriptor;
  static {
    // Serialized schema bytes held as chars in concatenated chunks; any change to an escape alters
    // the bytes the parser reads.
    String[] descriptorData = {
      "\n\023rpc/js/js_map.proto\022\003rpc\032\036google/protob" +
      "uf/wrappers.proto\032\033google/protobuf/empty" +
      ".proto\032\021rpc/options.proto\032\025rpc/identifie" +
      "rs.proto\032\025rpc/js/js_value.proto\"B\n\010MapEn" +
      "try\022\031\n\003key\030\001 \001(\0132\014.rpc.JsValue\022\033\n\005value" +
      "\030\002 \001(\0132\014.rpc.JsValue\"(\n\nMapEntries\022\032\n\022se" +
      "rialized_entries\030\001 \001(\014\"i\n\017JsMapSetReques" +
      "t\022\036\n\tobject_id\030\001 \001(\0132\013.JsObjectId\022\031\n\003key" +
      "\030\002 \001(\0132\014.rpc.JsValue\022\033\n\005value\030\003 \001(\0132\014.rp" +
      "c.JsValue\"I\n\014JsMapRequest\022\036\n\tobject_id\030\001" +
      " \001(\0132\013.JsObjectId\022\031\n\003key\030\002 \001(\0132\014.rpc.JsV" +
      "alue2\340\002\n\005JsMap\0223\n\003Set\022\024.rpc.JsMapSetRequ" +
      "est\032\026.google.protobuf.Empty\022&\n\003Get\022\021.rpc" +
      ".JsMapRequest\032\014.rpc.JsValue\0224\n\003Has\022\021.rpc" +
      ".JsMapRequest\032\032.google.protobuf.BoolValu" +
      "e\0227\n\006Delete\022\021.rpc.JsMapRequest\032\032.google." +
      "protobuf.BoolValue\0221\n\004Size\022\013.JsObjectId\032\034" +
      ".google.protobuf.UInt64Value\022,\n\005Clear\022\013." +
      "JsObjectId\032\026.google.protobuf.Empty\022*\n\nGe" +
      "tEntries\022\013.JsObjectId\032\017.rpc.MapEntriesBc" +
      "\n%com.teamdev.jxbrowser.js.internal.rpcB" +
      "\nJsMapProtoP\001\252\002\035DotNetBrowser.Js.Interna" +
      "l.Rpc\222\344\032\nJsMapProtob\006proto3"
    };
    // Dependency descriptors are fetched first, which initializes those classes, so the parser can
    // link the type names this schema uses.
    descriptor = com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.FileDescriptor
        .internalBuildGeneratedFileFrom(descriptorData,
            new com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.FileDescriptor[] {
              com.teamdev.jxbrowser.deps.com.google.protobuf.WrappersProto.getDescriptor(),
              com.teamdev.jxbrowser.deps.com.google.protobuf.EmptyProto.getDescriptor(),
              com.teamdev.jxbrowser.internal.rpc.OptionsProto.getDescriptor(),
              com.teamdev.jxbrowser.internal.rpc.IdentifiersProto.getDescriptor(),
              com.teamdev.jxbrowser.js.internal.rpc.JsValueProto.getDescriptor(),
            });
    // Index 0 relies on message declaration order in the serialized schema; reordering messages
    // there would bind the wrong fields below.
    internal_static_rpc_MapEntry_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Key and Value map to getKey, setKey, getValue and setValue on the message class.
    internal_static_rpc_MapEntry_fieldAccessorTable = new
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_rpc_MapEntry_descriptor,
        new String[] { "Key", "Value", });
    internal_static_rpc_MapEntries_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // A single name, so this message exposes one accessor pair, for SerializedEntries.
    internal_static_rpc_MapEntries_fieldAccessorTable = new
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_rpc_MapEntries_descriptor,
        new String[] { "SerializedEntries", });
    internal_static_rpc_JsMapSetRequest_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // Same Key and Value names as MapEntry, with ObjectId placed first to identify the map.
    internal_static_rpc_JsMapSetRequest_fieldAccessorTable = new
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_rpc_JsMapSetRequest_descriptor,
        new String[] { "ObjectId", "Key", "Value", });
    internal_static_rpc_JsMapRequest_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // Drops Value, which makes this table the one for key-only lookups.
    internal_static_rpc_JsMapRequest_fieldAccessorTable = new
      com.teamdev.jxbrowser.deps.com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_rpc_JsMapRequest_descriptor,
        new String[] { "ObjectId", "Key", });
    // Holds just the csharpOuterClassname option, so that option is read as a typed extension.
    com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistry registry =
        com.teamdev.jxbrowser.deps.com.google.protobuf.ExtensionRegistry.newInstance();
    registry.add(com.teamdev.jxbrowser.internal.rpc.OptionsProto.csharpOuterClassname);
    // Re-parses options on the already built descriptor with that registry.
    com.teamdev.jxbrowser.deps.com.google.protobuf.Descriptors.FileDescriptor
        .internalUpdateFileDescriptor(descriptor, registry);
    // The return values are unused; these calls only keep each dependency class initialized.
    com.teamdev.jxbrowser.deps.com.google.protobuf.WrappersProto.getDescriptor();
    com.teamdev.jxbrowser.deps.com.google.protobuf.EmptyProto.getDescriptor();
    com.teamdev.jxbrowser.internal.rpc.OptionsProto.getDescriptor();
    com.teamdev.jxbrowser.internal.rpc.IdentifiersProto.getDescriptor();
    com.teamdev.jxbrowser.js.internal.rpc.JsValueProto.getDescriptor();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
