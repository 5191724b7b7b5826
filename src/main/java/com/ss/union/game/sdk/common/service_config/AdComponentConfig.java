package com.ss.union.game.sdk.common.service_config;

public class AdComponentConfig extends ComponentConfig {
}
