#!/usr/bin/env python3
"""Stand-in for the ad server, which can't be had here.

Speaks the SDK's protocol: each call is a POST of a JSON object to <base>/<path>, answered by a
JSON object with responseCode, responseMessage and the server's date and time. The tokens, ad
units and ads come from catalogue.json beside this file. Python 3 standard library only.

    python3 stubs/ad_server.py PORT [--now "YYYY-MM-DD HH:MM:SS"]

PORT 0 takes a free port. The first line printed is "listening on PORT"; then one line per
request, its path and body. --now sets the server's clock, which then runs on from there.
"""
import argparse
import datetime
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

OK, ALREADY_HANDED, FAILED, BAD_TOKEN, NO_AD, NOT_READY = 2001, 2002, 3001, 4001, 4002, 4003
MESSAGES = {OK: "ok", ALREADY_HANDED: "already handed in reward mode", FAILED: "server failed",
            BAD_TOKEN: "unknown token", NO_AD: "no such ad", NOT_READY: "ad not ready"}


class MissingField(Exception):
    pass


class AdServer:
    def __init__(self, catalogue, clock_offset):
        self.catalogue = catalogue
        self.clock_offset = clock_offset
        self.handed = set()  # (token, adId) loaded in reward mode

    def answer(self, code, **fields):
        now = datetime.datetime.now() + self.clock_offset
        fields.update(responseCode=code, responseMessage=MESSAGES[code],
                      date=now.strftime("%Y-%m-%d"), time=now.strftime("%H:%M:%S"))
        return fields

    def token_code(self, body):
        return OK if require(body, "token") in self.catalogue["tokens"] else BAD_TOKEN

    def initialize(self, body):
        require(body, "packageName")
        require(body, "sdkVersion")
        if self.token_code(body) != OK:
            return self.answer(BAD_TOKEN)
        settings = self.catalogue["tokens"][body["token"]]
        return self.answer(OK, closeEnable=settings["closeEnable"],
                           backgroundColor=settings["backgroundColor"])

    def request_ad(self, body):
        unit_code = body.get("unitCode", "")
        unit = self.catalogue["units"].get(unit_code,
                                           {"adId": "", "adType": "reward", "interval": "1",
                                            "timeBased": False})
        record = dict(unit, unitCode=unit_code)
        try:
            require(body, "unitCode")
            code = self.token_code(body)
        except MissingField:
            code = FAILED
        if code == OK and unit_code not in self.catalogue["units"]:
            code = NO_AD
        return self.answer(code, **record)

    def load_ad(self, body):
        ad_id = require(body, "adId")
        if self.token_code(body) != OK:
            return self.answer(BAD_TOKEN)
        ad = self.catalogue["ads"].get(ad_id)
        if ad is None:
            return self.answer(NO_AD)
        if not ad["ready"]:
            return self.answer(NOT_READY)
        handed = (body["token"], ad_id)
        if body.get("rewardMode", False):
            self.handed.add(handed)
        elif handed in self.handed:
            return self.answer(ALREADY_HANDED, adId=ad_id)
        return self.answer(OK, adId=ad_id, type=ad["type"], orientation=ad["orientation"],
                           videoUrl=ad["videoUrl"], pageUrl=ad["pageUrl"], adInfo=ad["adInfo"])

    def verify_token(self, body):
        return self.answer(self.token_code(body))


def require(body, field):
    if field not in body:
        raise MissingField(field)
    return body[field]


def make_handler(server):
    routes = {"/api/v1/initialize": server.initialize, "/api/v1/ad/request": server.request_ad,
              "/api/v1/ad/load": server.load_ad, "/api/v1/token/verify": server.verify_token}

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            raw = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
            print(self.path, raw, flush=True)
            route = routes.get(self.path)
            if route is None:
                self.send_error(404)
                return
            try:
                body = json.loads(raw)
                answer = route(body if isinstance(body, dict) else {})
            except (ValueError, MissingField):
                answer = server.answer(FAILED)
            data = json.dumps(answer).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def log_message(self, format, *args):
            pass

    return Handler


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the ad server")
    parser.add_argument("port", type=int)
    parser.add_argument("--now", help='the server clock\'s start, "YYYY-MM-DD HH:MM:SS"')
    args = parser.parse_args()
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalogue.json")) as f:
        catalogue = json.load(f)
    offset = datetime.timedelta()
    if args.now:
        offset = datetime.datetime.strptime(args.now, "%Y-%m-%d %H:%M:%S") - datetime.datetime.now()
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(AdServer(catalogue, offset)))
    print("listening on", httpd.server_address[1], flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    sys.exit(0)


if __name__ == "__main__":
    main()
