#!/usr/bin/env python3
"""Stand-in for an IPTV panel, so that Box Seats can be tried on this machine.

This is not a real panel. It serves the two things the program asks a panel for, on 127.0.0.1
at the port given on the command line, computing every answer from panel.json beside it and from
the request:

  GET /player_api.php?username=&password=[&action=...]
      an unknown username answers 404 and a wrong password 401; with no action, the line's
      user_info; get_live_categories, get_live_streams, get_vod_categories, get_vod_streams,
      get_series_categories and get_series answer those lists; get_series_info&series_id=N
      answers that series' seasons, info and episodes, or 404 when the file has no detail.
  GET /live|movie|series/<username>/<password>/<id>.<ext>
      the same credential check, then the media file of that stream or episode under media/,
      or 404 for an id that the catalogue lacks or that has no file.
  GET /art/<name>.png
      the placeholder artwork; the catalogue names it by path and this server makes those
      addresses absolute from the request's Host, so the data names no address.

Usage: python3 stubs/panel.py 8899
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "panel.json"), encoding="utf-8") as f:
    DATA = json.load(f)

# action -> the list in the data file that answers it
LISTS = {
    "get_live_categories": "live_categories",
    "get_live_streams": "live_streams",
    "get_vod_categories": "vod_categories",
    "get_vod_streams": "vod_streams",
    "get_series_categories": "series_categories",
    "get_series": "series",
}
ART_FIELDS = {"stream_icon", "cover", "cover_big", "movie_image"}
CONTENT_TYPES = {".mp4": "video/mp4", ".ts": "video/mp2t", ".png": "image/png"}


def check_line(username, password):
    """The HTTP status for these credentials and the account when they are right."""
    for account in DATA["accounts"]:
        if account["username"] == username:
            return (200, account) if account["password"] == password else (401, None)
    return 404, None


def public(value, base):
    """The value as the client sees it: art paths made absolute, the media file names left out."""
    if isinstance(value, list):
        return [public(v, base) for v in value]
    if not isinstance(value, dict):
        return value
    out = {}
    for key, v in value.items():
        if key == "file":
            continue
        if key in ART_FIELDS and isinstance(v, str) and v.startswith("/"):
            v = base + v
        out[key] = public(v, base)
    return out


def media_file(kind, stream_id):
    """The media file name of a live stream, a movie or an episode, or None."""
    if kind == "series":
        rows = [ep for info in DATA["series_info"].values()
                for season in info["episodes"].values() for ep in season]
        return next((ep.get("file") for ep in rows if ep["id"] == stream_id), None)
    rows = DATA["live_streams" if kind == "live" else "vod_streams"]
    return next((row.get("file") for row in rows if str(row["stream_id"]) == stream_id), None)


class Panel(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        parts = url.path.strip("/").split("/")
        if url.path == "/player_api.php":
            self.player_api(parse_qs(url.query))
        elif len(parts) == 4 and parts[0] in ("live", "movie", "series"):
            status, _ = check_line(parts[1], parts[2])
            if status != 200:
                return self.send_error(status)
            name = media_file(parts[0], os.path.splitext(parts[3])[0])
            self.send_file(os.path.join(HERE, "media", name) if name else None)
        elif len(parts) == 2 and parts[0] == "art":
            self.send_file(os.path.join(HERE, "art", os.path.basename(parts[1])))
        else:
            self.send_error(404)

    def player_api(self, query):
        arg = lambda name: query.get(name, [""])[0]
        status, account = check_line(arg("username"), arg("password"))
        if status != 200:
            return self.send_error(status)
        action = arg("action")
        if not action:
            body = {"user_info": {
                "auth": 1,
                "status": account["status"],
                "username": account["username"],
                "exp_date": account["exp_date"],
                "max_connections": account["max_connections"],
                "active_cons": account["active_cons"],
                "adult_pin": account["adult_pin"],
            }}
        elif action in LISTS:
            body = DATA[LISTS[action]]
        elif action == "get_series_info" and arg("series_id") in DATA["series_info"]:
            body = DATA["series_info"][arg("series_id")]
        else:
            return self.send_error(404)
        base = "http://" + self.headers.get("Host", "%s:%d" % self.server.server_address)
        self.send_bytes(json.dumps(public(body, base)).encode(), "application/json")

    def send_file(self, path):
        if not path or not os.path.isfile(path):
            return self.send_error(404)
        with open(path, "rb") as f:
            data = f.read()
        self.send_bytes(data, CONTENT_TYPES.get(os.path.splitext(path)[1], "application/octet-stream"))

    def send_bytes(self, data, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    if len(sys.argv) != 2:
        sys.exit("usage: python3 stubs/panel.py PORT")
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Panel)
    print("panel stand-in on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
