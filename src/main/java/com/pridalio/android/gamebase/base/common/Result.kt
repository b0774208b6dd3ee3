/*
 * An either type, with the failure value in the first type parameter and the success value in the
 * second. Callers branch on the sealed Failure and Success subclasses, which compare by value
 * because they are data classes.
 */
package com.pridalio.android.gamebase.base.common

/*
    A generic value that either holds a value
    of type 'F' or a value of type 'S'.
*/
sealed class Result<out F, out S> {
    /**
     * Both factories return the base Result type rather than the subclass, so callers see a
     * Result.
     */
    companion object {
        /**
         * Same as Failure.create and Success.create; either entry point builds the same variant.
         */
        fun <F> failure(value: F): Result<F, Nothing> {
            return Failure(value)
        }

        /**
         * Returns Result<Nothing, S>, which by covariance also fits Result<F, S> for any F.
         */
        fun <S> success(value: S): Result<Nothing, S> {
            return Success(value)
        }
    }

    /**
     * Nothing in the other slot lets a Failure<F> stand in for any Result<F, S> through
     * covariance.
     */
    data class Failure<F>(val value: F) : Result<F, Nothing>() {

        companion object {
            fun <F> create(value: F): Result<F, Nothing> {
                return Failure(value)
            }
        }

        /**
         * Prints "Fail" instead of the data-class default "Failure".
         */
        override fun toString(): String {
            return "Fail(value=$value)"
        }
    }

    data class Success<S>(val value: S) : Result<Nothing, S>() {

        companion object {
            fun <S> create(value: S): Result<Nothing, S> {
                return Success(value)
            }
        }

        override fun toString(): String {
            return "Success(value=$value)"
        }
    }
}
