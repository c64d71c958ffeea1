package com.jalrolix.mocha.module.security.model;

public class LogModel {
}
