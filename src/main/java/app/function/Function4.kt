/*
 * Generic type over four parameter types and a result R, declaring no methods.
 */
package app.function

interface Function4<P1, P2, P3, P4, R>
