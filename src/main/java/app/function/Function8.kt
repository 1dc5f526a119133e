/*
 * Generic type over eight parameter types and a result R, declaring no methods.
 */
package app.function

interface Function8<P1, P2, P3, P4, P5, P6, P7, P8, R>
