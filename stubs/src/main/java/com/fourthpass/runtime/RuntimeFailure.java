/*
 * Stand-in for the RuntimeFailure class of the com.fourthpass runtime, which no registry serves.
 * BasicAuthScheme only catches and rethrows it, so it is a bare unchecked exception.
 */
package com.fourthpass.runtime;

public class RuntimeFailure extends RuntimeException {
}
