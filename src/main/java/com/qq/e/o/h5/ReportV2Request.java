package com.qq.e.o.h5;

/** Body of a version-2 event report (message 105002); nothing in the tree builds one yet. */
public class ReportV2Request {
}
