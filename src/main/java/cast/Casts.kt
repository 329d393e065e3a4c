/*
 * Casts value to this class, throwing ClassCastException, null included, when it is not an
 * instance.
 */
package cast

import kotlin.reflect.KClass

fun <T : Any> KClass<T>.cast(value: Any?): T {
    if (!isInstance(value)) throw ClassCastException("Value cannot be cast to $qualifiedName")
    return value as T
}
