package com.jalrolix.mocha.database.model.onmedia;

public class TagMocha {
}
