// Stand-in for the com.androidnetworking library: requests here run in the order they are made.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
