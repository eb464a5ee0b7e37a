package com.qq.e.o.d.terminal;

/** Body of an init request (message 101001); the H5 init request {@link com.qq.e.o.h5.H5InitRequest} is one. */
public class InitRequest {
}
