/*
 * A generic interface over key and value types that declares no members.
 */
package app.rpc;

interface KeyValue<K, V> {
}
