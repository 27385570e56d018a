package com.brirenix.td;

public final class R$attr {
    }
