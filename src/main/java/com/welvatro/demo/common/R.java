package com.welvatro.demo.common;

public final class R {
}
