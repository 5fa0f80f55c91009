/*
 * Stand-in for the game's server (PhasedGameScene's server field, https://games.example, changed
 * by setServer) on loopback, for the two requests the client makes:
 * - /soft/game/common/connection_test.json, the connection check (PhasedGameScene.checkConnection).
 *   HttpRequester sends it with a text body, so it arrives as a POST; the client only checks that
 *   a reply line came back, and this answers one line of JSON.
 * - /cgi-bin/tool/error_report_receiver.cgi, the error report (GameView.sendErrorReport): a form
 *   POST with app_name, date, model, os_version and data. Each report is appended to FILE, or
 *   printed when no FILE is given, and answered with -99, the code the client takes as received.
 * Start: java stubs/server/GameServer.java PORT [FILE]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class GameServer {

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    final Path file = args.length > 1 ? Paths.get(args[1]) : null;
    HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/soft/game/common/connection_test.json", exchange -> {
      exchange.getRequestBody().readAllBytes();
      System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
      answer(exchange, "{\"result\":\"ok\"}");
    });
    server.createContext("/cgi-bin/tool/error_report_receiver.cgi", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      StringBuilder report = new StringBuilder("---- error report\n");
      for (String pair : body.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          report.append(pair, 0, eq).append(": ")
              .append(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)).append('\n');
        }
      }
      if (file == null) {
        System.out.print(report);
      } else {
        Files.writeString(file, report, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + file);
      }
      answer(exchange, "-99");
    });
    server.start();
    System.out.println("GameServer on http://127.0.0.1:" + port);
  }

  private static void answer(HttpExchange exchange, String line) throws IOException {
    byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
