/*
 * Generic type over five parameter types and a result R, declaring no methods.
 */
package app.function

interface Function5<P1, P2, P3, P4, P5, R>
