package com.synera.cards.stubserver;

/** Stand-in for the card server (placeholder until the server lands). */
public class Server {
}
