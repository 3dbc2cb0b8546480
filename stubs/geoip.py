#!/usr/bin/env python3
"""Stand-in for the geolocation service: answers GET /json/<ip> from geoip.csv, as an HTTP proxy."""
import csv, ipaddress, json
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open("geoip.csv") as f:
    RANGES = [(ipaddress.ip_network(row.pop("range")), row) for row in csv.DictReader(f)]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        ip = self.path.rpartition("/")[2]
        address = ipaddress.ip_address(ip)
        row = next((row for network, row in RANGES if address in network), dict.fromkeys(RANGES[0][1], ""))
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps({**row, "ip": ip}).encode() + b"\n")


ThreadingHTTPServer(("127.0.0.1", 8089), Handler).serve_forever()
