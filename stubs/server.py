#!/usr/bin/env python3
"""Stand-in for the app's servers, on this machine (theirs are not reachable here).

  POST /translator.json      the config kept in stubs/translator.json (read at each request);
                             logs the user id that the app sent, decoded
  GET  /translate?sl=&tl=&q= the text translated word by word with stubs/words.tsv (en <-> es),
                             unknown words kept, in the nested-array shape that StringFetcher reads
  POST /push/api-user/       keeps and logs each device registration, answers JSON
  GET  /push/api-user/       the registrations kept so far

Usage: python3 stubs/server.py [port]   (8731 by default, as in res/values/strings.xml)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
registrations = []


def load_words():
    en_es = {}
    with open(os.path.join(HERE, 'words.tsv'), encoding='utf-8') as f:
        for line in f:
            en, es = line.rstrip('\n').split('\t')
            en_es[en] = es
    return en_es


EN_ES = load_words()
ES_EN = {es: en for en, es in EN_ES.items()}


def translate_word(word, table):
    core = word.strip('.,;:!?¡¿"()')
    if not core:
        return word
    found = table.get(core.lower())
    if found is None:
        return word
    if core[0].isupper():
        found = found[0].upper() + found[1:]
    return word.replace(core, found, 1)


def translate(text, target):
    table = EN_ES if target == 'es' else ES_EN if target == 'en' else {}
    words = text.split()
    # one segment per word: [translated, original]
    return [[[translate_word(w, table) + ' ', w] for w in words]]


def decode_char_codes(encoded):
    try:
        return ''.join(chr(int(code)) for code in encoded.split('-'))
    except ValueError:
        return '(undecodable: %s)' % encoded


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        return self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/translate':
            query = parse_qs(url.query)
            self.answer(200, translate(query.get('q', [''])[0], query.get('tl', [''])[0]))
        elif url.path == '/push/api-user/':
            self.answer(200, registrations)
        else:
            self.answer(404, {'error': 'not found'})

    def do_POST(self):
        url = urlparse(self.path)
        if url.path == '/translator.json':
            form = parse_qs(self.body())
            self.log_message('config asked for by user %s', decode_char_codes(form.get('request', [''])[0]))
            with open(os.path.join(HERE, 'translator.json'), encoding='utf-8') as f:
                self.answer(200, json.load(f))
        elif url.path == '/push/api-user/':
            try:
                registration = json.loads(self.body())
            except ValueError:
                self.answer(400, {'error': 'bad json'})
                return
            registrations.append(registration)
            self.log_message('registration %s', json.dumps(registration, sort_keys=True))
            self.answer(200, {'status': 'ok', 'registrations': len(registrations)})
        else:
            self.answer(404, {'error': 'not found'})


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8731
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('stub server on port %d' % port, flush=True)
    server.serve_forever()
