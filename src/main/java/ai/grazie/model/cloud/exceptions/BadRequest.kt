/*
 * Turns failed request checks into BadRequestException; requireOrBadRequest builds its message
 * only when the condition is false.
 */
package ai.grazie.model.cloud.exceptions

public class BadRequestException(message: String) : RuntimeException(message)

public fun badRequest(message: String): Nothing = throw BadRequestException(message)

public inline fun requireOrBadRequest(condition: Boolean, message: () -> String) {
    if (!condition) badRequest(message())
}
