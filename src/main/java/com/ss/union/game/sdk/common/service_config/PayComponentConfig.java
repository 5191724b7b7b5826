package com.ss.union.game.sdk.common.service_config;

public class PayComponentConfig extends ComponentConfig {
}
