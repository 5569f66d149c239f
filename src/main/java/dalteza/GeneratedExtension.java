/*
 * Empty generic type pairing an ExtendableProtoMessage container type with a value type.
 */
package dalteza;

public class GeneratedExtension<ContainingType extends ExtendableProtoMessage, Type> {
}
