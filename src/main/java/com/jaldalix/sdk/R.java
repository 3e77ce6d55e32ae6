package com.jaldalix.sdk;

public final class R {
}
