/*
 * Generic type over six parameter types and a result R, declaring no methods.
 */
package app.function

interface Function6<P1, P2, P3, P4, P5, P6, R>
