#!/usr/bin/env bash
# Builds the game, starts the stand-in leaderboard server (stubs/) and runs the
# game in MicroEmulator 2.0.4. Extra arguments go to the emulator, for example
# --resizableDevice 240 320. Settings: LEADERBOARD_PORT (8087), MORE_GAMES
# (false), ONLINE_LEADERBOARD (true).
set -e
cd "$(dirname "$0")"
PORT=${LEADERBOARD_PORT:-8087}
mvn -q -DskipTests -Dleaderboard.port="$PORT" -Dmore.games="${MORE_GAMES:-false}" \
    -Donline.leaderboard="${ONLINE_LEADERBOARD:-true}" package
java stubs/leaderboard/LeaderboardServer.java "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
java -cp target/microemulator.jar org.microemu.app.Main --appclasspath target/racer.jar \
    --propertiesjad target/racer.jad "$@" main.GameMIDlet
