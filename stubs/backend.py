"""Stand-in for the app's backend, which can't be had.

A small HTTP server that answers the app's /json/new/*.php requests and its
image URLs, computing every answer from a JSON data file and the request.
The app reaches it as an HTTP proxy, so only the path of the URL is used; an
https:// URL's tunnel ends here, in TLS with the certificate in backend.pem.

Usage: python3 backend.py [data.json path] [port]   (port 0 = any free port)

Data file: {"teams", "players", "events", "matches", "steam_profiles"}.
A map result is {"map_name", "rounds": [team 1 first half, team 2 first half,
team 1 second half, team 2 second half, team 1 overtime, team 2 overtime]}.
"""
import hashlib
import json
import os
import ssl
import struct
import sys
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = {}
TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
FOLLOWS = set()  # (userid, team id) pairs


MAP_KEYS = ["map_name", "team_1_total", "team_2_total", "team_1_first_half", "team_2_first_half",
            "team_1_second_half", "team_2_second_half", "team_1_overtime", "team_2_overtime"]


def find(kind, key, value):
    for item in DATA[kind]:
        if str(item[key]) == str(value):
            return item
    return None


def team_of(team_id):
    return find("teams", "id", team_id)


def event_name(match):
    return find("events", "id", match["event"])["name"]


def sides(match):
    return {str(match["team_1_id"]), str(match["team_2_id"])}


def players_of(team_id):
    return [p for p in DATA["players"] if str(p["team_id"]) == str(team_id)]


def short_player(p):
    return {"id": p["id"], "nickname": p["nickname"]}


def ratio(kills, deaths):
    return "%.2f" % (kills / deaths)


def map_totals(result):
    r = result["rounds"]
    return r[0] + r[2] + r[4], r[1] + r[3] + r[5]


def maps_won(match):
    won_1 = won_2 = 0
    for result in match["results"]:
        total_1, total_2 = map_totals(result)
        won_1 += total_1 > total_2
        won_2 += total_2 > total_1
    return won_1, won_2


def finished(team_id=None):
    """Finished matches, newest first, optionally only those of one team."""
    found = [m for m in DATA["matches"] if m["status"] == "Match over"
             and (team_id is None or str(team_id) in sides(m))]
    return sorted(found, key=lambda m: m["match_start"], reverse=True)


def not_finished():
    found = [m for m in DATA["matches"] if m["status"] != "Match over"]
    return sorted(found, key=lambda m: m["match_start"])


def summary(match):
    """The fields every match list shows."""
    team_1, team_2 = team_of(match["team_1_id"]), team_of(match["team_2_id"])
    won_1, won_2 = maps_won(match)
    return {"id": match["id"], "link": match["link"],
            "team_1_name": team_1["name"], "team_2_name": team_2["name"],
            "team_1_country": team_1["country"], "team_2_country": team_2["country"],
            "team_1_total_result": won_1, "team_2_total_result": won_2}


def past_matches(form):
    matches = finished(form.get("team") or None)
    if form.get("event"):
        matches = [m for m in matches if str(m["event"]) == form["event"]]
    if form.get("date"):
        matches = [m for m in matches if m["match_start"][:10] == form["date"]]
    offset = int(form.get("offset") or 0)
    limit = int(form.get("limit") or 20)
    return {"matches": [summary(m) for m in matches[offset:offset + limit]]}


def match(form):
    m = find("matches", "link", form.get("link", ""))
    if m is None:
        return None
    answer = summary(m)
    answer.update({
        "title": answer["team_1_name"] + " vs " + answer["team_2_name"],
        "match_start": m["match_start"], "team_1_id": m["team_1_id"], "team_2_id": m["team_2_id"],
        "best_of": m["best_of"], "event": m["event"], "status": m["status"],
        "additional_info": m.get("additional_info", ""), "stream": m.get("stream", ""),
        "event_name": event_name(m),
        "players_1": [short_player(p) for p in players_of(m["team_1_id"])],
        "players_2": [short_player(p) for p in players_of(m["team_2_id"])],
        "results": [dict(zip(MAP_KEYS, [r["map_name"], *map_totals(r), *r["rounds"]]))
                    for r in m["results"]],
        "headtohead": [summary(other) for other in finished()
                       if other is not m and sides(other) == sides(m)]})
    return {"match": [answer]}


def player(form):
    p = find("players", "id", form.get("id_player", ""))
    if p is None:
        return None
    own_team = team_of(p["team_id"])
    rounds = p["rounds_played"]
    answer = dict(p)
    answer.update({
        "link": "/player/%s-%s" % (p["id"], p["nickname"]),
        "k_d_ratio": ratio(p["total_kills"], p["total_deaths"]),
        "average_kills_per_round": "%.2f" % (p["total_kills"] / rounds),
        "average_assists_per_round": "%.2f" % (p["total_assists"] / rounds),
        "average_deaths_per_round": "%.2f" % (p["total_deaths"] / rounds),
        "team_name": own_team["name"], "team_country": own_team["country"],
        "teammates": [short_player(q) for q in players_of(p["team_id"]) if q is not p]})
    return {"player": [answer]}


def team(form):
    t = find("teams", "id", form.get("team_id", ""))
    if t is None:
        return None
    members = players_of(t["id"])
    matches = finished(t["id"])
    wins = draws = losses = maps_played = rounds_played = 0
    for m in matches:
        won = maps_won(m)
        own, other = won if str(m["team_1_id"]) == str(t["id"]) else won[::-1]
        wins += own > other
        draws += own == other
        losses += own < other
        maps_played += len(m["results"])
        rounds_played += sum(sum(map_totals(r)) for r in m["results"])
    kills = sum(p["total_kills"] for p in members)
    deaths = sum(p["total_deaths"] for p in members)
    follow = (form.get("userid", ""), str(t["id"])) in FOLLOWS
    return {"team": [{
        "id": t["id"], "name": t["name"], "country": t["country"], "follow": "1" if follow else "0",
        "maps_played": maps_played, "total_kills": kills, "total_deaths": deaths,
        "rounds_played": rounds_played, "k_d_ratio": ratio(kills, deaths),
        "wins": wins, "draws": draws, "losses": losses,
        "players": [short_player(p) for p in members],
        "matches": [summary(m) for m in matches]}]}


def user_to_team(form):
    t = find("teams", "id", form.get("teamid", ""))
    if t is None:
        return None
    follow = (form.get("userid", ""), str(t["id"]))
    if form.get("action") == "insert":
        FOLLOWS.add(follow)
    elif form.get("action") == "delete":
        FOLLOWS.discard(follow)
    return {"response": "following" if follow in FOLLOWS else "not following"}


def insert_user(form):
    return {"response": "recorded " + form.get("userid", "")}


def user_notification(form):
    followed = {team_id for userid, team_id in FOLLOWS if userid == form.get("userid", "")}
    notifications = []
    for m in not_finished():
        if m["status"] == "Upcoming" and followed & sides(m):
            item = summary(m)
            item.update({"match_start": m["match_start"], "best_of": m["best_of"],
                         "event_name": event_name(m), "hltv_match_id": m["hltv_match_id"]})
            notifications.append(item)
    return {"notifications": notifications}


def hot_matches(form):
    answer = []
    for m in not_finished():
        item = summary(m)
        item.update({"match_start": m["match_start"], "status": m["status"]})
        answer.append(item)
    return {"matches": answer}


def steam_user(form):
    profile = find("steam_profiles", "steamid", form.get("steamid", ""))
    if profile is None:
        return None
    return {"personaname": profile["personaname"], "avatar": profile["avatar"]}


ENDPOINTS = {"/json/new/%s.php" % f.__name__: f for f in (
    past_matches, match, player, team, user_to_team, insert_user,
    user_notification, hot_matches, steam_user)}


def as_strings(value):
    """Every scalar as a string, the way the app reads them."""
    if isinstance(value, dict):
        return {k: as_strings(v) for k, v in value.items()}
    if isinstance(value, list):
        return [as_strings(v) for v in value]
    return str(value)


def png(name):
    """A 16x16 PNG of one colour derived from the name."""
    colour = hashlib.md5(name.encode("utf-8")).digest()[:3]
    pixels = (b"\x00" + colour * 16) * 16

    def chunk(kind, body):
        return (struct.pack(">I", len(body)) + kind + body
                + struct.pack(">I", zlib.crc32(kind + body)))

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(pixels)) + chunk(b"IEND", b""))


def image(path):
    """PNG bytes for /flag/<country>.png, /players/<id>.jpg, /img/teams/<id>.png, else None."""
    path = urllib.parse.unquote(path)
    folder, _, file_name = path.rpartition("/")
    name, suffix = file_name[:-4], file_name[-4:]
    known = None
    if folder == "/flag" and suffix == ".png":
        known = find("teams", "country", name) or find("players", "country", name)
    elif folder == "/players" and suffix == ".jpg":
        known = find("players", "id", name)
    elif folder == "/img/teams" and suffix == ".png":
        known = find("teams", "id", name)
    return png(path) if known else None


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8")
        form = {k: v[0] for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items()}
        endpoint = ENDPOINTS.get(urllib.parse.urlsplit(self.path).path)
        answer = endpoint(form) if endpoint else None
        if answer is None:
            self.send(404, "text/plain", b"not found\n")
        else:
            self.send(200, "application/json; charset=utf-8",
                      json.dumps(as_strings(answer), ensure_ascii=False).encode("utf-8"))

    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        self.connection = TLS.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")
        self.close_connection = False  # the requests inside the tunnel follow

    def do_GET(self):
        picture = image(urllib.parse.urlsplit(self.path).path)
        if picture is None:
            self.send(404, "text/plain", b"not found\n")
        else:
            self.send(200, "image/png", picture)

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        pass


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    data_path = sys.argv[1] if len(sys.argv) > 1 else os.path.join(here, "data.json")
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 8080
    TLS.load_cert_chain(os.path.join(here, "backend.pem"))
    with open(data_path, encoding="utf-8") as f:
        DATA.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
